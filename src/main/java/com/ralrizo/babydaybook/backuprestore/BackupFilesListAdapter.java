/*
 * Binds a list of BackupFile entries to RecyclerView rows that show an icon, the file name and a
 * line with the modified date and size. The owner supplies the data through setBackupFiles and a
 * BackupFileClickListener. Tapping a row or its delete button passes that row's file path to the
 * listener, which does the opening or deleting. Item ids come from file names so the list can keep
 * stable ids.
 */
package com.ralrizo.babydaybook.backuprestore;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class BackupFilesListAdapter extends RecyclerView.Adapter<BackupFilesListAdapter.BackupFileViewHolder> {
    private final BackupFileClickListener listener;
    private ArrayList<BackupFile> backupFiles = new ArrayList<>();
    private LayoutInflater inflater;

    public BackupFilesListAdapter(Context context, BackupFileClickListener listener) {
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        setHasStableIds(true);
    }

    /**
     * Replaces the rows with a copy of the given list, so later changes to the caller's list do
     * not show until this is called again; null leaves the adapter empty. Each call redraws the
     * whole list.
     */
    void setBackupFiles(final List<BackupFile> backupFilesList) {
        backupFiles.clear();
        if (backupFilesList != null) {
            backupFiles = new ArrayList<>(backupFilesList);
            AppLog.d("backupFilesList.size(): " + backupFilesList.size());
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BackupFileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View backupFileView = inflater.inflate(R.layout.list_item_backup_file, parent, false);
        return new BackupFileViewHolder(backupFileView);
    }

    @Override
    public void onBindViewHolder(@NonNull BackupFileViewHolder holder, int position) {
        // Listeners are set again on every bind, so a recycled holder always acts on the file at
        // its current position.
        final BackupFile backupFile = backupFiles.get(position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onBackupFileClicked(backupFile.filePath);
            }
        });

        holder.icon.setImageResource(R.drawable.ic_database);

        holder.fileNameView.setText(backupFile.fileName);

        // The date uses a month-name pattern followed by the time pattern from
        // TimeUtils.getTimeFormat(true). The info line then reads date, a vertical bar and the
        // size text.
        String lastModifiedDateString =
                new DateTime(backupFile.fileLastModified).toString("MMMM dd, yyyy " + TimeUtils.getTimeFormat(true));
        holder.infoView.setText(
                Static.getFormattedString("%s | %s", lastModifiedDateString, backupFile.fileSize));

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDeleteBackupFileClicked(backupFile.filePath);
            }
        });
    }

    @Override
    public int getItemCount() {
        return backupFiles.size();
    }

    /**
     * Ids are the hash of the file name, which the stable ids turned on in the constructor depend
     * on.
     */
    @Override
    public long getItemId(int position) {
        return backupFiles.get(position).fileName.hashCode();
    }

    interface BackupFileClickListener {
        void onBackupFileClicked(String filePath);

        void onDeleteBackupFileClicked(String filePath);
    }

    /**
     * Finds the row's views once at inflation, so binding only sets their contents.
     */
    static class BackupFileViewHolder extends RecyclerView.ViewHolder {
        ImageView icon, deleteButton;
        TextView fileNameView, infoView;

        BackupFileViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.backup_icon);
            fileNameView = itemView.findViewById(R.id.backup_file_name);
            infoView = itemView.findViewById(R.id.backup_info);
            deleteButton = itemView.findViewById(R.id.delete);
        }
    }
}

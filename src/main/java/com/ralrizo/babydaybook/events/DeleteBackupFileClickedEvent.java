/*
 * Carries a file path string in a final field set at construction.
 */
package com.ralrizo.babydaybook.events;

public class DeleteBackupFileClickedEvent {

    public final String filePath;

    public DeleteBackupFileClickedEvent(String filePath) {
        this.filePath = filePath;
    }
}

/*
 * Hosts one growth chart of a given type and redraws it from a GrowthViewModel shared with the
 * GrowthActivity. The chart is built in onActivityCreated from the type stored in the arguments,
 * and three observers (loaded data, tab position, loading flag) each call updateChart. Only the
 * data observer passes a baby; the other two pass null together with the selected index.
 */
package com.ralrizo.babydaybook.growth;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.base.livedata.LiveDataObserver;
import com.ralrizo.babydaybook.base.viewmodels.ViewModelProviders;
import com.ralrizo.babydaybook.data.models.Baby;

public class GrowthChartFragment extends Fragment {
	
	private ViewGroup rootView;
	private GrowthViewModel viewModel;
    private GrowthLineChart chart;
    private Percentiles.ChartType chartType;

    /**
     * The chart type is stored as a Serializable argument so it survives recreation;
     * onActivityCreated reads it back.
     */
    public static GrowthChartFragment newInstance(Percentiles.ChartType chartType) {
		Bundle args = new Bundle();
		args.putSerializable("chartType", chartType);

		GrowthChartFragment fragment = new GrowthChartFragment();
    	fragment.setArguments(args);
    	
        return fragment;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup)inflater.inflate(R.layout.fragment_growth_chart, container, false );

        return rootView;
	}
	
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ViewGroup chartContainer = (ViewGroup) rootView.findViewById(R.id.growth_chart_container);

        chartType = (Percentiles.ChartType) getArguments().getSerializable("chartType");
        chart = new GrowthLineChart(getActivity(), chartType);
		chartContainer.addView(chart);

        // The view model comes from the host activity cast to GrowthActivity, so this fragment
        // must live in that activity, and it shares state with its sibling fragments.
        viewModel = ViewModelProviders.of((GrowthActivity) getActivity()).get(GrowthViewModel.class);

        viewModel.getGrowthLiveData().observe(this, new LiveDataObserver() {
            @Override
            public void onChanged(Object growthLoaderData) {
                onGrowthLoaded((GrowthLoaderData) growthLoaderData);
            }
            public void onGrowthLoaded(GrowthLoaderData data) {
                updateChart(data.getBaby(), viewModel.getSelectedIndex());
            }
        });

        viewModel.getTabPositionLiveData().observe(this, new LiveDataObserver() {
            @Override
            public void onChanged(Object tabPositionObject) {
                onTabPositionChanged((Integer) tabPositionObject);
            }
            public void onTabPositionChanged(Integer tabPosition) {
                // No baby is passed here; only the data observer supplies one.
                updateChart(null, tabPosition);
            }
        });

        viewModel.getLoadingLiveData().observe(this, new LiveDataObserver() {
            @Override
            public void onChanged(Object isLoadingObject) {
                onLoadingChanged((Boolean) isLoadingObject);
            }
            public void onLoadingChanged(Boolean isLoading) {
                updateChart(null, viewModel.getSelectedIndex());
            }
        });
    }
    
    private void updateChart(Baby baby, int yearsIndex) {
        // Any zoom is reset before new data is applied, so the chart does not stay zoomed into a
        // range chosen for the previous data or tab.
        if(!chart.isFullyZoomedOut()) {
            chart.resetZoom();
        }

		chart.setBabyAndYears(baby, yearsIndex);
    }

    public GrowthLineChart getGrowthLineChart() {
        return chart;
    }
    
    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}

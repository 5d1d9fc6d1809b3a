/*
 * Holds one baby together with its growth records as a single loaded result. Its toString covers
 * both fields, and GrowthLiveData hashes that text to detect changes, so any new field must also
 * appear there.
 */
package com.ralrizo.babydaybook.growth;

import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.models.Growth;

import java.util.ArrayList;

public class GrowthLoaderData
{
    private ArrayList<Growth> growthList;
    private Baby baby;

    public GrowthLoaderData(Baby baby, ArrayList<Growth> growthList)
    {
        this.baby = baby;
        this.growthList = growthList;
    }

    public Baby getBaby()
    {
        return baby;
    }

    public void setBaby(Baby baby)
    {
        this.baby = baby;
    }

    public ArrayList<Growth> getGrowthList()
    {
        return growthList;
    }

    public void setGrowthList(ArrayList<Growth> growthList)
    {
        this.growthList = growthList;
    }

    @Override
    public String toString()
    {
        return "GrowthLoaderData{" +
                "baby=" + baby +
                ", growthList=" + growthList +
                '}';
    }
}

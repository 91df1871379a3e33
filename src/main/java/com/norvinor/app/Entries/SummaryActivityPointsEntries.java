/*
 * Holds one activity's name with its course-level points and earned points, all as strings set by
 * the constructor and changeable through setters.
 */
package com.norvinor.app.Entries;

public class SummaryActivityPointsEntries {

    String activity_name;
    String courselevelpoints;
    String earnedpoints;

    /**
     * Point values arrive as strings, so a caller that adds or compares them has to parse them
     * first; the constructor stores each value as given, including null.
     */
    public SummaryActivityPointsEntries(String activity_name, String courselevelpoints, String earnedpoints) {
        this.activity_name = activity_name;
        this.courselevelpoints = courselevelpoints;
        this.earnedpoints = earnedpoints;
    }

    public String getActivity_name() {
        return activity_name;
    }

    public void setActivity_name(String activity_name) {
        this.activity_name = activity_name;
    }

    public String getCourselevelpoints() {
        return courselevelpoints;
    }

    public void setCourselevelpoints(String courselevelpoints) {
        this.courselevelpoints = courselevelpoints;
    }

    public String getEarnedpoints() {
        return earnedpoints;
    }

    public void setEarnedpoints(String earnedpoints) {
        this.earnedpoints = earnedpoints;
    }
}

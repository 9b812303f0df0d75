/*
 * Holds one income summary as public fields behind pass-through getters and setters, mixing string
 * amounts with int counters and two untyped lists.
 */
package app.chat.api.model;

import java.util.List;

public class IncomeInfo {

    /**
     * These amount-like values are strings, unlike the int time fields, so they must be parsed
     * before any arithmetic.
     */
    public String active_bonus;
    public String base_income;
    public int level;
    /**
     * levels and mission are List<Object>, so readers must cast each element themselves; the
     * setter stores the caller's list reference, so later changes by the caller show through here.
     */
    public List<Object> levels;
    public List<Object> mission;
    public int online_time;
    public String task_subsidy;
    public int total_time;

    public String getActive_bonus() {
        return active_bonus;
    }

    public String getBase_income() {
        return base_income;
    }

    public int getLevel() {
        return level;
    }

    public List<Object> getLevels() {
        return levels;
    }

    public List<Object> getMission() {
        return mission;
    }

    public int getOnline_time() {
        return online_time;
    }

    public String getTask_subsidy() {
        return task_subsidy;
    }

    public int getTotal_time() {
        return total_time;
    }

    public void setActive_bonus(String active_bonus) {
        this.active_bonus = active_bonus;
    }

    public void setBase_income(String base_income) {
        this.base_income = base_income;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLevels(List<Object> levels) {
        this.levels = levels;
    }

    public void setMission(List<Object> mission) {
        this.mission = mission;
    }

    public void setOnline_time(int online_time) {
        this.online_time = online_time;
    }

    public void setTask_subsidy(String task_subsidy) {
        this.task_subsidy = task_subsidy;
    }

    public void setTotal_time(int total_time) {
        this.total_time = total_time;
    }
}

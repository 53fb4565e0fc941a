/*
 * Serializable bean of nine independent free-text lifestyle answers, with one getter and one
 * setter per field. Each getter returns exactly what its setter last stored, every field starts as
 * null, and no field depends on another.
 */
package com.health.core.domain.archives;

import java.io.Serializable;

public class PersonalHistoryInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String dietaryHabit;
    /**
     * Frequency is a string rather than a number, so any unit or format is left to the caller and
     * nothing is validated here.
     */
    private String exerciseFrequency;
    private String exerciseType;
    private String sleepQuality;
    /**
     * Smoking and drinking are strings, not booleans, so they can carry more than a yes or no, and
     * either may be null.
     */
    private String smoking;
    private String drink;
    private String livingHabit;
    /**
     * Travel mode is held as text, with no set of allowed values enforced here.
     */
    private String tripMode;
    private String hygienicHabit;

    public String getDietaryHabit()
    {
        return dietaryHabit;
    }

    public void setDietaryHabit(String dietaryHabit)
    {
        this.dietaryHabit = dietaryHabit;
    }

    public String getExerciseFrequency()
    {
        return exerciseFrequency;
    }

    public void setExerciseFrequency(String exerciseFrequency)
    {
        this.exerciseFrequency = exerciseFrequency;
    }

    public String getExerciseType()
    {
        return exerciseType;
    }

    public void setExerciseType(String exerciseType)
    {
        this.exerciseType = exerciseType;
    }

    public String getSleepQuality()
    {
        return sleepQuality;
    }

    public void setSleepQuality(String sleepQuality)
    {
        this.sleepQuality = sleepQuality;
    }

    public String getSmoking()
    {
        return smoking;
    }

    public void setSmoking(String smoking)
    {
        this.smoking = smoking;
    }

    public String getDrink()
    {
        return drink;
    }

    public void setDrink(String drink)
    {
        this.drink = drink;
    }

    public String getLivingHabit()
    {
        return livingHabit;
    }

    public void setLivingHabit(String livingHabit)
    {
        this.livingHabit = livingHabit;
    }

    public String getTripMode()
    {
        return tripMode;
    }

    public void setTripMode(String tripMode)
    {
        this.tripMode = tripMode;
    }

    public String getHygienicHabit()
    {
        return hygienicHabit;
    }

    public void setHygienicHabit(String hygienicHabit)
    {
        this.hygienicHabit = hygienicHabit;
    }
}

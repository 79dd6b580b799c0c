package com.jd.smart.model.health;

import java.io.Serializable;

/**
 * One body-fat scale reading; the values are kept as the server sends them.
 */
public class BodyFatDataDetailInfo implements Serializable {
    public String weight;
    public String body_fat_ratio;
    public String body_mass_index;
    public String basal_metabolic_rate;
    public String muscle_ratio;
    public String protein_ratio;
    public String skeletal_weight;
    public String visceral_fat_index;
    public String water_ratio;
    public String times_tamp;
}

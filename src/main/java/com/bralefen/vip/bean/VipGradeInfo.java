package com.bralefen.vip.bean;

/** A member grade as the config lists it: its code and the raw privileges of the grade. */
public class VipGradeInfo {
    public String gradeCode;
    public String privilegeProperty;
}

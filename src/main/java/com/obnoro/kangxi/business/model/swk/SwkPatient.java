package com.obnoro.kangxi.business.model.swk;

/**
 * 动态心电 patient.
 */
public class SwkPatient {
}

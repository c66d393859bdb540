package com.raltarex.nam.common.util.agStaging.mapper;

/**
 * The settings of a proxy service mapped by the import.
 */
public class Setting {
}

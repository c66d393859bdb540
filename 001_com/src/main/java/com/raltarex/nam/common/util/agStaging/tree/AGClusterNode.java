package com.raltarex.nam.common.util.agStaging.tree;

/**
 * A node of the Access Gateway cluster tree of a staging response.
 */
public class AGClusterNode {
}

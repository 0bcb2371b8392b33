package com.jaldara.mena.common.bean;

/**
 * Paging block of the nearby-stores reply; the app reads nothing from it.
 */
public class PagingDetails {
}

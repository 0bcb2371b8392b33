/*
 * Returns a page of nearby stores. It holds paging details plus two lists of GetNearestStore, one
 * called stores and one called nonFeaturedStores.
 */
package com.jaldara.mena.response.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;
import com.jaldara.mena.common.bean.PagingDetails;

import java.util.ArrayList;
import java.util.List;

public class GetNearbyStores extends BaseRequestResponse {
		private PagingDetails paging;
	    /**
	     * Both lists start as empty ArrayLists, so the getters return an empty list rather than
	     * null until a setter passes null.
	     */
	    private List<GetNearestStore> stores = new ArrayList<GetNearestStore>();
	    private List<GetNearestStore> nonFeaturedStores = new ArrayList<GetNearestStore>();
		public PagingDetails getPaging() {
			return paging;
		}
		public void setPaging(PagingDetails paging) {
			this.paging = paging;
		}
		public List<GetNearestStore> getStores() {
			return stores;
		}
		/**
		 * Replaces the list reference with the one given, without copying it, so later changes
		 * made by the caller show through this object.
		 */
		public void setStores(List<GetNearestStore> stores) {
			this.stores = stores;
		}
		public List<GetNearestStore> getNonFeaturedStores() {
			return nonFeaturedStores;
		}
		public void setNonFeaturedStores(List<GetNearestStore> nonFeaturedStores) {
			this.nonFeaturedStores = nonFeaturedStores;
		}
	
}

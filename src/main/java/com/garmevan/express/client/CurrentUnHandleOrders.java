package com.garmevan.express.client;

import com.garmevan.express.bean.PushOrderDetail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Process-wide list of pushed orders not yet handled; the list is synchronized for single calls
 * only.
 */
public class CurrentUnHandleOrders {

	private static CurrentUnHandleOrders instance = new CurrentUnHandleOrders();
	private List<PushOrderDetail> unHandleOrders = null;

	public List<PushOrderDetail> getUnHandleOrders() {
		if(unHandleOrders == null)
		{
			unHandleOrders = Collections.synchronizedList(new ArrayList<PushOrderDetail>());
		}
		return unHandleOrders;
	}
	

	public void removeOrder(PushOrderDetail pushOrderDetail)
	{
		// Matches by id; only the first match is removed, and the break exits the loop right after
		// removal so the iterator is not used again. The list's lock is held for the whole walk.
		synchronized (unHandleOrders) {
			for(PushOrderDetail po : unHandleOrders)
			{
				if(po.getId() == pushOrderDetail.getId())
				{
					unHandleOrders.remove(po);
					break;
				}
			}
		}
	}

	private CurrentUnHandleOrders() {
		if(unHandleOrders == null)
		{
			unHandleOrders = Collections.synchronizedList(new ArrayList<PushOrderDetail>());
		}
	}

	public static CurrentUnHandleOrders getInstance() {
		return instance;
	}
}

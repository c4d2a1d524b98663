/*
 * Holds an inner strategy that wrapping strategies forward their calls to.
 */
package com.evrovan.toptennews.newsitem.streategy;

public abstract class WrapperStrategy implements ItemStrategy {
	ItemStrategy delegate = null;
	
	public void setDelegate(ItemStrategy strategy)
	{
		delegate = strategy;
	}
}

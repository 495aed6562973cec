// Stand-in for the Baidu navigation SDK's BNSubject: keeps observers and sends them notices.
package com.baidu.navisdk.comapi.base;

import java.util.ArrayList;
import java.util.List;

public class BNSubject {

	private List<BNObserver> observers = new ArrayList<BNObserver>();

	public void addObserver(BNObserver observer)
	{
		if (!observers.contains(observer))
			observers.add(observer);
	}

	public void deleteObserver(BNObserver observer)
	{
		observers.remove(observer);
	}

	public void notifyObservers(int type, int event, Object arg)
	{
		// 复制一份，观察者在通知中注销也不影响遍历
		for (BNObserver observer : new ArrayList<BNObserver>(observers))
			observer.update(this, type, event, arg);
	}
}

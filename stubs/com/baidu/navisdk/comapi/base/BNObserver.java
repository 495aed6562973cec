// Stand-in for the Baidu navigation SDK's observer base: told by a BNSubject of a notice
// (a type, an event of that type and an optional argument).
package com.baidu.navisdk.comapi.base;

public interface BNObserver {

	void update(BNSubject subject, int type, int event, Object arg);
}

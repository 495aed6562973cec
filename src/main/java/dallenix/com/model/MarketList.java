/*
 * Holds two Market values side by side, each read and replaced through its own getter and setter.
 */
package dallenix.com.model;

/*** 
*  市场物价 
*/ 
public class MarketList {
	public Market market1;
	public Market market2;
	
	public void MarketList(){
		
	}
	public Market getMarket1() {
		return market1;
	}
	public void setMarket1(Market market1) {
		this.market1 = market1;
	}
	public Market getMarket2() {
		return market2;
	}
	public void setMarket2(Market market2) {
		this.market2 = market2;
	}
	 
}

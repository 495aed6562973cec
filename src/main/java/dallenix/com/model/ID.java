package dallenix.com.model;

/**
 * Gives list items a string id. Poop and Recruit implement it.
 */
public interface ID {
	/**
	 * 数据的ID
	 * @return
	 */
	public String getId();
}

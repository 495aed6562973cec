/*
 * Plain holder that pairs an integer id with a title string.
 */
package dallenix.com.frame;

class Config {
	public int id;
	public String title;

	public Config(int _id, String _title) {
		id = _id;
		title = _title;
	}
}

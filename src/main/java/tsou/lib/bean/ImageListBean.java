/*
 * Read-only title and price of one product, both kept as strings.
 */
package tsou.lib.bean;

/** One product of the product-list reply. */
public class ImageListBean {
	private String title;
	private String price;

	public String getTitle() {
		return title;
	}

	public String getPrice() {
		return price;
	}
}

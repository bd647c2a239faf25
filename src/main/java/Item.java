import javax.microedition.lcdui.Image;

/**
 * An image frame as ImageLoader hands it out: the image, its size, the size of its data and
 * the resource id it was loaded from.
 */
class Item
{
	/**
	 * Fields start at Java defaults: image null, numbers 0.
	 */
	Image image;
	int width;
	int height;
	int dataSize;
	int id;
}

/*
 * Turns numeric ids into resources: raw bytes from "/<id>", decoded images from "/<id>.png", and
 * Item frames that carry the image with its width, height, byte count and id. Every load goes
 * through GraphicsHelper, and a missing resource gives null, which the frame builders pass back to
 * the caller.
 */
import javax.microedition.lcdui.Image;

public class ImageLoader
{

	static ImageLoader instance = new ImageLoader();

	byte[] loadBytesById(int id)
	{
		System.out.println("66666666666666666666666666============666666666666");

		// only the listed ids of the 6000 range are available as resources
		if(id >= 6000 && id <= 6999 && id != 6000 && id != 6001 && id != 6002 && id != 6003 && id != 6004 && id != 6005 && id != 6008 && id != 6009 && id != 6027 && id != 6046 && id != 6073 && id != 6077 && id != 6080 && id != 6120 && id != 6506 && id != 6507 && id != 6550 && id != 6612)
			return null;
		// Ids in 6000..6999 outside the listed set have already returned null without any lookup;
		// every other id is read from "/<id>" with no extension.
		return GraphicsHelper.loadResource(new StringBuffer().append("/").append(id).toString());
	}

	byte[] readResource(String file)
	{
		return GraphicsHelper.loadResource(new StringBuffer().append("/").append(file).toString());
	}

	Image loadImage(int id)
	{
		System.out.println(new StringBuffer().append("LoadImageIndex==").append(id).toString());
		String imageName = new StringBuffer().append("/").append(id).append(".png").toString();
		System.out.println(new StringBuffer().append("imageName==").append(imageName).toString());
		return GraphicsHelper.loadImage(imageName);
	}

	Item loadFrameAt(int id)
	{
		return loadFrameById(id);
	}

	/**
	 * Fills the slot pair start*2 and start*2+1 with two separately loaded frames of the same id,
	 * so start 3 fills slots 6 and 7; if the first load finds nothing it returns false and slot 7
	 * keeps its old value.
	 */
	boolean fillFrames(Item[] frames, int start, int id)
	{
		if(frames[start * 2] != null)
			frames[start * 2] = null;
		frames[start * 2] = loadFrameById(id);
		if(frames[start * 2] == null)
			return false;
		if(frames[start * 2 + 1] != null)
		{
			frames[start * 2 + 1] = null;
		}
		frames[start * 2 + 1] = loadFrameById(id);
		return true;
	}

	Item loadFrameById(int id)
	{
		Item item = new Item();

		// ids of a range share one image
		if(id > 10005 && id <= 10019)
			id = 10010;
		else if(id > 10105 && id <= 10119)
			id = 10110;
		else if(id > 10205 && id <= 10219)
			id = 10210;
		else if(id > 10305 && id <= 10319)
			id = 10310;
		else if(id >= 10600 && id <= 10611)
			id = 10600;
		// id now holds the mapped value, so 10012 loads /10010.png and item.id records 10010;
		// 10005 and 10020 fall outside the ranges and keep their own id.
		String imageName = new StringBuffer().append("/").append(id).append(".png").toString();
		System.out.println(new StringBuffer().append("LoadImageIndex==").append(imageName).toString());
		byte[] data = GraphicsHelper.loadResource(imageName);
		if(data == null)
			return null;
		item.image = GraphicsHelper.createImageFromBytes(data);
		item.width = item.image.getWidth();
		item.height = item.image.getHeight();
		item.dataSize = data.length;
		item.id = id;
		return item;
	}

	byte[] loadImageBytes(int id)
	{
		String fileName = new StringBuffer().append("/").append(id).append(".png").toString();
		System.out.println(new StringBuffer().append("Load_ImageData==").append(fileName).toString());
		return GraphicsHelper.loadResource(fileName);
	}

	Item createFrame(byte[] data, int id)
	{
		if(data == null)
			return null;
		Item item = new Item();

		item.image = GraphicsHelper.createImageFromBytes(data);
		item.width = item.image.getWidth();
		item.height = item.image.getHeight();
		item.dataSize = data.length;
		item.id = id;
		return item;
	}

	/**
	 * dataSize here counts width times height pixels rather than bytes, and id stays at 0.
	 */
	Item createBlankFrame(int width, int height)
	{
		Item item = new Item();

		item.width = width;
		item.height = height;
		item.dataSize = width * height;
		item.image = GraphicsHelper.createBlankImage(width, height);
		return item;
	}

	void dropObject(Object ref)
	{
		if(ref != null)
			ref = null;
	}

	void disposeObject(Object ref)
	{
		if(ref != null)
			ref = null;
	}

	void clearFrame(Item item)
	{
		item.image = null;
		item = null;
	}

	void releaseFrame(Item item)
	{
		item.image = null;
		item = null;
	}
}

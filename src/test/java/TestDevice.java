/*
 * Installs MicroEmulator's default J2SE device, backed by a context that has no display component,
 * so that tests can decode images and draw offscreen without a window. init is synchronized and
 * returns at once when ready is set, so each test class can call it safely. font separately loads
 * the shared BitmapFont the first time it is needed.
 */
import java.io.InputStream;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * MicroEmulator's default device without a window, so that tests can decode images
 * (Image.createImage(byte[],int,int), as ImageLoader does) and draw offscreen.
 */
public class TestDevice
{
	private static boolean ready;

	public static synchronized void init()
	{
		if (ready)
			return;
		EmulatorContext context = new EmulatorContext()
		{
			final J2SEDeviceDisplay display = new J2SEDeviceDisplay(this);
			final J2SEFontManager fonts = new J2SEFontManager();
			final J2SEInputMethod input = new J2SEInputMethod();

			public DisplayComponent getDisplayComponent()
			{
				return null;
			}

			public InputMethod getDeviceInputMethod()
			{
				return input;
			}

			public DeviceDisplay getDeviceDisplay()
			{
				return display;
			}

			public FontManager getDeviceFontManager()
			{
				return fonts;
			}

			public InputStream getResourceAsStream(String name)
			{
				return TestDevice.class.getResourceAsStream(name);
			}

			public boolean platformRequest(String url)
			{
				return false;
			}
		};
		try
		{
			// The device is created from the default location through the test class loader and
			// then set as DeviceFactory's current device.
			DeviceFactory.setDevice(DeviceImpl.create(context, TestDevice.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
		}
		catch (java.io.IOException e)
		{
			// A failed load becomes an unchecked exception and leaves ready false, so a later call
			// tries again.
			throw new RuntimeException(e);
		}
		ready = true;
	}

	/** The font, as AppRunner.startAppCanvas loads it. */
	public static void font() throws java.io.IOException
	{
		if (BitmapFont.instance == null)
		{
			BitmapFont.instance = new BitmapFont();
			BitmapFont.instance.load("123");
		}
	}
}

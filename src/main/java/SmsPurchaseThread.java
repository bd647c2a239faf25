import stubs.SmsBilling;

/**
 * Sends the purchase SMS off the paint thread: send(kind) starts one request, run asks the
 * billing service and hands its answer to the popup. Only one request runs at a time.
 */
public class SmsPurchaseThread implements Runnable
{
	App_Start app;
	int kind;
	boolean busy;

	SmsPurchaseThread(App_Start app)
	{
		this.app = app;
	}

	synchronized boolean send(int kind)
	{
		if (busy)
			return false;
		// busy is checked and set inside the synchronized send, so two calls cannot both start a
		// thread.
		busy = true;
		this.kind = kind;
		new Thread(this).start();
		return true;
	}

	public void run()
	{
		boolean paid = false;
		try
		{
			paid = SmsBilling.requestPayment(kind);
		}
		catch (Exception e)
		{
		}
		busy = false;
		App_Start.popup.answer(kind, paid);
	}
}

package copilot;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the co-pilot link service (the co-pilot app's link to the other phone, which runs
 * this app too), which this project does not rebuild. It is a bound service: its Messenger hands
 * each message a client sends, unchanged, to the replyTo of every other client, as the link
 * carries it to the other phone. A client is known by the replyTo of the messages it has sent. The
 * app binds it by the link's intent (CoPilotLink.service); the host registers its binder for that
 * binding (Robolectric's ShadowApplication: the tests), the app itself registers nothing.
 */
public final class LinkStandIn extends Service {
	private final List<Messenger> clients = new ArrayList<Messenger>();

	private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (!clients.contains(msg.replyTo)) {
				clients.add(msg.replyTo);
			}
			for (Messenger client : new ArrayList<Messenger>(clients)) {
				if (!client.equals(msg.replyTo)) {
					try {
						client.send(Message.obtain(msg));
					} catch (RemoteException e) {
						clients.remove(client);
					}
				}
			}
		}
	});

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}
}

package app.drone;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;

import javax.net.ServerSocketFactory;
import javax.net.SocketFactory;

/**
 * Base class for clients that talk to a server through a TCP socket's I/O streams. The streams are not
 * buffered; subclasses may wrap them as they need.
 */
public abstract class SocketClient implements DroneSource {
	/**
	 * The default socket factory.
	 */
	private static final SocketFactory DEFAULT_SOCKET_FACTORY = SocketFactory.getDefault();

	/**
	 * The default {@link ServerSocketFactory}.
	 */
	private static final ServerSocketFactory DEFAULT_SERVER_SOCKET_FACTORY = ServerSocketFactory.getDefault();

	/**
	 * The local port.
	 */
	private int localPort = 0;

	/**
	 * The socket's receive buffer size, or -1 to keep the system default.
	 */
	private int receiveBufferSize = -1;

	/**
	 * The socket's send buffer size, or -1 to keep the system default.
	 */
	private int sendBufferSize = -1;

	/**
	 * The {@code java.nio.charset.Charset} object used for incoming and outgoing messages and commands.
	 */
	public Charset charset = Charset.defaultCharset();
	/**
	 * The socket used by the client to connect to a specific port.
	 */
	public Socket socket = null;
	/**
	 * The {@code InputStream} from the open TCP socket
	 */
	public InputStream inputStream = null;
	/**
	 * The {@code OutputStream} from the open TCP socket
	 */
	public OutputStream outputStream = null;
	/**
	 * The remote port.
	 */
	private int remotePort = 0;
	/**
	 * The default port number.
	 */
	public int defaultPort = 0;
	/**
	 * A {@link SocketFactory} instance for the client that will be used to create a {@link Socket} upon
	 * {@link #connect(InetAddress, int)}.
	 */
	public SocketFactory socketFactory = DEFAULT_SOCKET_FACTORY;
	/**
	 * A {@link ServerSocketFactory} instance for this particular client.
	 */
	public ServerSocketFactory serverSocketFactory = DEFAULT_SERVER_SOCKET_FACTORY;

	/**
	 * Sets up the class variables from the opened {@link Socket}
	 *
	 * @throws IOException if the streams cannot be set up
	 */
	public void setupStreams() throws IOException {
		// no read timeout
		this.socket.setSoTimeout(0);
		// A timeout of 0 means reads on these streams block until data arrives or the socket
		// closes.
		this.inputStream = this.socket.getInputStream();
		this.outputStream = this.socket.getOutputStream();
	}

	/**
	 * Establishes a connection to the given host and port.
	 */
	public final void connect(final InetAddress host, final int port) throws IOException {
		// Buffer sizes must be set before connecting to affect the TCP window. A value of -1 keeps
		// the system default.
		this.socket = this.socketFactory.createSocket();
		if (this.receiveBufferSize != -1) {
			this.socket.setReceiveBufferSize(this.receiveBufferSize);
		}
		if (this.sendBufferSize != -1) {
			this.socket.setSendBufferSize(this.sendBufferSize);
		}
		// A timeout of 0 means connect waits with no limit of its own.
		this.socket.connect(new InetSocketAddress(host, port), 0);
		this.setupStreams();
	}

	/**
	 * Disconnects from the currently connected server.
	 */
	public void disconnect() throws IOException {
		// Close errors are ignored and every field is cleared, so disconnecting twice does nothing
		// the second time.
		final Socket openSocket = this.socket;
		if (openSocket != null) {
			try {
				// closing the socket also closes the streams
				openSocket.close();
			}
			catch (final IOException e1) {
			}
		}
		final Closeable input = this.inputStream;
		if (input != null) {
			try {
				input.close();
			}
			catch (final IOException e1) {
			}
		}
		final Closeable output = this.outputStream;
		if (output != null) {
			try {
				output.close();
			}
			catch (final IOException e1) {
			}
		}
		this.socket = null;
		this.inputStream = null;
		this.outputStream = null;
	}

	/**
	 * Creates an event when listeners are registered in the {@link EventHolder}; no listener is called.
	 *
	 * @param eventType The type of event as an integer
	 * @param eventMessage The message to send
	 */
	public final void fireEvent(final int eventType, final String eventMessage) {
		// The base getListenerHolder returns null. A subclass must override it with a non-null
		// holder before calling fireEvent.
		if (this.getListenerHolder().listeners.items.size() > 0) {
			final EventHolder holder = this.getListenerHolder();
			new DroneEvent(holder.context, eventType, eventMessage);
			for (final Object listener : holder.listeners) {
			}
		}
	}

	/**
	 * Creates an event when listeners are registered in the {@link EventHolder}; no listener is called.
	 *
	 * @param eventSource        The name of the event that occured
	 * @param eventAttachmentURI The attachment URI of the event
	 */
	public final void fireEvent(final String eventSource, final String eventAttachmentURI) {
		if (this.getListenerHolder().listeners.items.size() > 0) {
			final EventHolder holder = this.getListenerHolder();
			new DroneEvent(holder.context, eventSource, eventAttachmentURI);
			for (final Object listener : holder.listeners) {
			}
		}
	}

	/**
	 * Returns null here. Subclasses that fire events override this.
	 */
	public EventHolder getListenerHolder() {
		return null;
	}
}

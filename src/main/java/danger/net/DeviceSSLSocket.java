/*
 * Provides a client-only SSLSocket that hands transport and TLS work to an ExtendedJavaSocketImpl.
 * A static SocketImplFactory, installed through setSocketImplFactory, supplies that
 * implementation. Each connecting constructor then calls create(true), connect and
 * startSSLHandshake, notifies the handshake listeners and wraps the implementation in a
 * DeviceSSLSession, so the handshake is finished when construction returns. Stream, address and
 * close calls pass straight to the implementation. The SSL configuration getters report fixed
 * client-mode answers or the implementation's supported lists, and the setters change nothing.
 */
package danger.net;

import danger.util.SimpleWeakList;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketImpl;
import java.net.SocketImplFactory;
import java.net.UnknownHostException;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

/** 
 * A Secure Socket (TCP) that is optimized for the PDA.
 */

public class DeviceSSLSocket extends SSLSocket
{
	/**
	 * Shared by all instances. It must be set before any constructor other than the SocketImpl one
	 * runs, or mFactory.createSocketImpl() throws NullPointerException.
	 */
	static private SocketImplFactory mFactory;
	
	/**
	 * Calls neither create nor connect, so the handshake runs on whatever connection impl already
	 * has.
	 */
	protected DeviceSSLSocket(SocketImpl impl) throws IOException
	{
		super();
		mSocketImpl = (ExtendedJavaSocketImpl)impl;
		mSocketImpl.startSSLHandshake();
		notifyHandshakeListeners();
		mSession = new DeviceSSLSession(mSocketImpl);
	}
	
	/**
	 * Creates an unconnected socket; no handshake is performed.
	 */
	protected DeviceSSLSocket()
	{
		super();
		mSocketImpl = (ExtendedJavaSocketImpl)mFactory.createSocketImpl();
		mSession = new DeviceSSLSession(mSocketImpl);
	}
	
	protected DeviceSSLSocket(String host, int port) throws IOException, UnknownHostException
	{
		super();
		mSocketImpl = (ExtendedJavaSocketImpl)mFactory.createSocketImpl();
		mSocketImpl.create(true);
		// An empty host name is rejected with UnknownHostException before any connection attempt.
		// A null host throws NullPointerException here.
		if (host.length() == 0)
		{
			throw new UnknownHostException();
		}
		mSocketImpl.connect(host, port);
		mSocketImpl.startSSLHandshake();
		notifyHandshakeListeners();
		mSession = new DeviceSSLSession(mSocketImpl);
	}
	
	protected DeviceSSLSocket(InetAddress address, int port) throws IOException
	{
		super();
		mSocketImpl = (ExtendedJavaSocketImpl)mFactory.createSocketImpl();
		mSocketImpl.create(true);
		mSocketImpl.connect(address, port);
		mSocketImpl.startSSLHandshake();
		notifyHandshakeListeners();
		mSession = new DeviceSSLSession(mSocketImpl);
	}
	
	protected DeviceSSLSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException
	{
		super();
		mSocketImpl = (ExtendedJavaSocketImpl)mFactory.createSocketImpl();
		mSocketImpl.create(true);
		if (host.length() == 0)
		{
			throw new UnknownHostException();
		}
		mSocketImpl.connect(host, port);
		mSocketImpl.startSSLHandshake();
		notifyHandshakeListeners();
		mSession = new DeviceSSLSession(mSocketImpl);
	}
	
	protected DeviceSSLSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException
	{
		super();
		mSocketImpl = (ExtendedJavaSocketImpl)mFactory.createSocketImpl();
		mSocketImpl.create(true);
		mSocketImpl.connect(address, port);
		mSocketImpl.startSSLHandshake();
		notifyHandshakeListeners();
		mSession = new DeviceSSLSession(mSocketImpl);
	}
	
	public InetAddress getInetAddress()
	{
		return(mSocketImpl.getInetAddress());
	}
	
	public int getPort()
	{
		return(mSocketImpl.getPort());
	}
	
	/**
	 * Reports the machine's local host address, not an address taken from the implementation, and
	 * returns null when that address cannot be determined.
	 */
	public InetAddress getLocalAddress()
	{
		try
		{
			return(InetAddress.getLocalHost());
		}
		catch (UnknownHostException uhe)
		{
			return(null);
		}
	}
	
	public int getLocalPort()
	{
		return(mSocketImpl.getLocalPort());
	}
	
	public InputStream getInputStream() throws IOException
	{
		return(mSocketImpl.getInputStream());
	}
	
	public OutputStream getOutputStream() throws IOException
	{
		return(mSocketImpl.getOutputStream());
	}
	
	public void close() throws IOException
	{
		mSocketImpl.close();
	}
	
	public void addHandshakeCompletedListener(HandshakeCompletedListener listener)
	{
		// Null listeners are ignored, and the contains check stops a listener from being added
		// twice. The list lock keeps add, remove and notification from interleaving.
		if (listener == null)
		{
			// listener must not be null
			return;
		}
		synchronized (mListeners)
		{
			if (!mListeners.contains(listener))
			{
				mListeners.add(listener);
			}
		}
	}
	
	/**
	 * The enabled lists equal the supported lists because setEnabledCipherSuites and
	 * setEnabledProtocols change nothing.
	 */
	public String[] getEnabledCipherSuites()
	{
		return(getSupportedCipherSuites());
	}
	
	public String[] getEnabledProtocols()
	{
		return(getSupportedProtocols());
	}
	
	public boolean getEnableSessionCreation()
	{
		// must return false
		return(false);
	}
	
	public boolean getNeedClientAuth()
	{
		// must return false 
		return(false);
	}
	
	public SSLSession getSession()
	{
		// return SSL session 
		return(mSession);
	}
	
	public String[] getSupportedCipherSuites()
	{
		return(mSocketImpl.getSSLSupportCipherSuites());
	}
	
	public String[] getSupportedProtocols()
	{
		return(mSocketImpl.getSSLSupportedProtocols());
	}
	
	public boolean getUseClientMode()
	{
		// must return true
		return(true);
	}
	
	public boolean getWantClientAuth()
	{
		// must return false
		return(false);
	}
	
	public void removeHandshakeCompletedListener(HandshakeCompletedListener listener)
	{
		synchronized (mListeners)
		{
			mListeners.remove(listener);
		}
	}
	
	public void setEnabledCipherSuites(String[] suites)
	{
		// not implemented 
	}
	
	public void setEnabledProtocols(String[] protocols)
	{
		// not implemented 
	}
	
	public void setEnableSessionCreation(boolean flag)
	{
		// ignored
	}
	
	public void setNeedClientAuth(boolean need)
	{
		// ignored -- client auth is not supported
	}
	
	public void setUseClientMode(boolean flag)
	{
		// must ignore -- you can only use client mode 
	}
	
	public void setWantClientAuth(boolean want)
	{
		// ignored -- client auth is not supported
	}
	
	public void startHandshake()
	{
		// the handshake is executed in the constructor
	}
	
	/**
	 * Notifies the registered listeners that the handshake has completed.
	 */
	private void notifyHandshakeListeners()
	{
		// One event object is built and handed to every listener while the list lock is held, so
		// another thread adding or removing listeners waits until delivery ends.
		HandshakeCompletedEvent hce = new HandshakeCompletedEvent(this, mSession);
		synchronized (mListeners)
		{
			mListeners.forEachAccept(hce);
		}
	}
	
	private class HandshakeListeners extends SimpleWeakList
	{
		protected void accept(Object object_, Object object)
		{
			// The first argument is cast to a listener and the second to the event; any other
			// types throw ClassCastException.
			HandshakeCompletedListener listener = (HandshakeCompletedListener)object_;
			HandshakeCompletedEvent hce = (HandshakeCompletedEvent)object;
			listener.handshakeCompleted(hce);
		}
	}
	
	/**
	 * This method must be called to prepare for secure socket communication. 
	 * The SocketImplFactory should create secure SocketImpl classes and must 
	 * be set in the System before a secure SSLSocket is created.
	 */
	static public void setSocketImplFactory(SocketImplFactory factory) throws IOException
	{
		// A null factory is rejected with IOException, so the constructors never dereference one.
		// A later call replaces the factory for sockets created afterwards.
		if (factory == null)
		{
			throw new IOException("null socket factory");
		}
		mFactory = factory;
	}
	
	/**
	 * Assigned once in each constructor; every delegating method reads it.
	 */
	private ExtendedJavaSocketImpl mSocketImpl;
	private HandshakeListeners mListeners = new HandshakeListeners();
	private DeviceSSLSession mSession;
}

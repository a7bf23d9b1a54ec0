package danger.net;

import danger.app.Event;
import danger.vm.SocketTranslator;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketImpl;

// In all SocketControl routines I permit the calling of this on any socket. If the socket
// is not a resumable socket (that is, one that employs the danger.net.ProxySocketFactory), the 
// routines quietly return without doing anything. In general this is useful if you have code
// that can be used in either the simulator or a product release -- just always call it even
// if the socket is not resumable and the code will Do The Right Thing.
public class SocketControl {
    /**
     * Static helpers only.
     */
    private SocketControl() {
    }

    // this function can be called on any socket. However, it will have no effect on non-resumable sockets.
    public static boolean setResumable(Socket socket, boolean resumable) throws IOException {
        ProxySocketImpl psi = getImpl(socket);
        if (psi == null) return false;
        return psi.setResumable(resumable);
    }
    
    // this function can be called on any socket. However, it will have no effect on non-resumable sockets.
    public static boolean getResumable(Socket socket) {
        ProxySocketImpl psi = getImpl(socket);
        if (psi == null) return false;
        return psi.getResumable();
    }
    
    // this function can be called on any socket. However, it will have no effect on non-resumable sockets.
    public static void setPauseEvent(Socket socket, Event e) {
        ProxySocketImpl psi = getImpl(socket);
        if (psi == null) return;
        psi.setPauseEvent(e);
    }
    
    // this function can be called on any socket. However, it will have no effect on non-resumable sockets.
    public static void setResumeEvent(Socket socket, Event e) {
        ProxySocketImpl psi = getImpl(socket);
        if (psi == null) return;
        psi.setResumeEvent(e);
    }

    /**
     * Returns null, after logging, for any socket whose implementation is not a ProxySocketImpl,
     * so every public method here does nothing on those sockets.
     */
    private static ProxySocketImpl getImpl(Socket socket) {
        SocketImpl si = SocketTranslator.getSocketImpl(socket);
        if (!(si instanceof ProxySocketImpl)) {
            System.err.println("No resumable sockets under the simulator, sorry.");
            return null;
        }
        return (ProxySocketImpl) si;
    }
}

/*
 * STAND-IN for the applet host (a browser or applet viewer), which this machine doesn't have. It
 * does the host's part and no more: a Frame holding a PokerApplet, an AppletStub and
 * AppletContext that give the codebase and load images from it, init() and start(), then stop()
 * and destroy() when the window closes.
 *
 * Start it from the checkout, after the build:
 *     java -cp target/classes stubs/AppletHost.java file://localhost$PWD/
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

import poker.gui.PokerApplet;

@SuppressWarnings("removal")
public class AppletHost implements AppletStub, AppletContext {
   private final URL codeBase;
   private final PokerApplet applet = new PokerApplet();

   AppletHost(URL codeBase) {
      this.codeBase = codeBase;
   }

   public static void main(String[] args) throws Exception {
      AppletHost host = new AppletHost(new URL(args[0]));
      Frame frame = new Frame("PokerApplet");
      frame.setSize(680, 535);
      host.applet.setStub(host);
      frame.add(host.applet);
      frame.addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent e) {
            host.applet.stop();
            host.applet.destroy();
            frame.dispose();
            System.exit(0);
         }
      });
      host.applet.init();
      frame.setVisible(true);
      frame.validate();
      host.applet.start();
   }

   public boolean isActive() {
      return true;
   }

   public URL getDocumentBase() {
      return codeBase;
   }

   public URL getCodeBase() {
      return codeBase;
   }

   public String getParameter(String name) {
      return null;
   }

   public AppletContext getAppletContext() {
      return this;
   }

   public void appletResize(int width, int height) {
   }

   public AudioClip getAudioClip(URL url) {
      return null;
   }

   public Image getImage(URL url) {
      return Toolkit.getDefaultToolkit().getImage(url);
   }

   public Applet getApplet(String name) {
      return null;
   }

   public Enumeration<Applet> getApplets() {
      return Collections.enumeration(Collections.singletonList((Applet) applet));
   }

   public void showDocument(URL url) {
   }

   public void showDocument(URL url, String target) {
   }

   public void showStatus(String status) {
      System.out.println(status);
   }

   public void setStream(String key, InputStream stream) {
   }

   public InputStream getStream(String key) {
      return null;
   }

   public Iterator<String> getStreamKeys() {
      return Collections.emptyIterator();
   }
}

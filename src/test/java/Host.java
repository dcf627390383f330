import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;

/**
 * Test-side host, joined to an applet as javaws joins it: a Frame, parameters from a map, a
 * folder as code base and page, pictures through Toolkit, audio clips that count play(), and
 * showDocument recorded.
 */
class Host implements AppletStub, AppletContext {
	static final File WEBAPP = new File("src/main/webapp");

	final Map<String, String> params = new HashMap<>();
	final Map<String, Integer> plays = new HashMap<>();
	final List<URL> shown = new ArrayList<>();
	final URL codeBase;
	final Frame frame = new Frame();
	Applet applet;

	Host(File codeBase, String... namesAndValues) throws MalformedURLException {
		this.codeBase = codeBase.toURI().toURL();
		with(namesAndValues);
	}

	/** Sets parameters, over any of the same name. */
	Host with(String... namesAndValues) {
		for (int i = 0; i < namesAndValues.length; i += 2) {
			params.put(namesAndValues[i], namesAndValues[i + 1]);
		}
		return this;
	}

	/** Adds the applet to a shown frame and calls init(), as the host does before start(). */
	<A extends Applet> A load(A a) {
		applet = a;
		a.setStub(this);
		frame.add(a);
		frame.setSize(500, 600);
		frame.setVisible(true);
		a.init();
		return a;
	}

	/** Starts the game thread and waits until it has read the block data. */
	void start(BooleanSupplier initialised) {
		applet.start();
		waitFor(initialised);
	}

	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				fail("interrupted");
			}
		}
	}

	/** What paint() shows. */
	int pixel(int x, int y) {
		BufferedImage screen = new BufferedImage(480, 560, BufferedImage.TYPE_INT_RGB);
		Graphics g = screen.getGraphics();
		applet.paint(g);
		g.dispose();
		return screen.getRGB(x, y) & 0xFFFFFF;
	}

	int played(String name) throws MalformedURLException {
		return plays.get(new URL(codeBase, name).toString());
	}

	/** Fills dir with the sample files and bad.k99, a file with another header than k99's. */
	static void brokenCodeBase(File dir) throws IOException {
		for (File f : WEBAPP.listFiles()) {
			Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
		}
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, "bad.k99")))) {
			out.writeUTF("BakuretuKen98");
		}
	}

	/** Writes a 4x1 k99 picture: index 250, a delta of 10 that wraps to 4, then a run of 2 more. */
	static void writeDeltaK99(File file) throws IOException {
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
			out.writeUTF("BakuretuKen99");
			out.writeUTF("");
			out.writeInt(256);
			out.writeBoolean(true);
			out.writeInt(0);
			for (int i = 0; i < 256; i++) {
				out.writeInt(0xFF000000 | i);
			}
			out.writeInt(4);
			out.writeInt(1);
			out.writeInt(4);
			out.write(new byte[] {122, -118, -128, -126});
		}
	}

	static final int[] DELTA_PIXELS = {0xFF0000FA, 0xFF000004, 0xFF000004, 0xFF000004};

	/** Stops a started applet, waking its game thread from a long wait, and closes the frame. */
	void close(Thread game) {
		if (game != null) {
			applet.stop();
			game.interrupt();
		}
		frame.dispose();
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
		return params.get(name);
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public void appletResize(int width, int height) {
	}

	public AudioClip getAudioClip(URL url) {
		String name = url.toString();
		plays.put(name, 0);
		return new AudioClip() {
			public void play() {
				plays.merge(name, 1, Integer::sum);
			}

			public void loop() {
			}

			public void stop() {
			}
		};
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name) {
		return null;
	}

	public Enumeration<Applet> getApplets() {
		return Collections.enumeration(Collections.singletonList(applet));
	}

	public void showDocument(URL url) {
		shown.add(url);
	}

	public void showDocument(URL url, String target) {
		shown.add(url);
	}

	public void showStatus(String status) {
	}

	public void setStream(String key, InputStream stream) {
	}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator<String> getStreamKeys() {
		return null;
	}
}

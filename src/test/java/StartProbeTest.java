import static org.junit.Assert.*;
import javax.microedition.lcdui.Display;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameRunner.class)
public class StartProbeTest {
	@Test
	public void probe() throws Exception {
		System.out.println("## inst " + GameCanvas.instance + " mid " + (GameCanvas.instance == null ? null : GameCanvas.instance.midlet));
		for (int i = 0; i < 100 && (GameCanvas.instance == null || GameCanvas.instance.midlet == null); i++) Thread.sleep(20);
		Display d = Display.getDisplay(GameCanvas.instance.midlet);
		System.out.println("## cur " + d.getCurrent());
		Play.until(LanguageSelectScreen.class, 2000);
		System.out.println("## cur " + d.getCurrent() + " music " + GameState.musicOn);
		Play.key(53);
		Screen s = Play.current();
		System.out.println("## screen " + s + " state " + s.state);
		for (int k = 0; k < 30; k++) { Thread.sleep(200); System.out.println("## after sleep " + Play.current() + " state " + s.state + " fc " + ((SplashScreen) s).frameCounter); }
		Play.until(TitleScreen.class, 400);
		Thread.sleep(2000);
		java.lang.reflect.Field f = MusicPlayer.class.getDeclaredField("players");
		f.setAccessible(true);
		Object[] p = (Object[]) f.get(null);
		for (int i = 0; i < p.length; i++) System.out.println("## p" + i + " " + p[i] + " " + (p[i] == null ? -1 : ((javax.microedition.media.Player) p[i]).getState()));
		System.out.println("## cur track " + MusicPlayer.currentTrack);
		Thread.sleep(500);
		for (int i = 0; i < 6; i++) Play.key(56);
		System.out.println("## cursor " + TitleScreen.instance.cursor);
		Play.key(53);
		System.out.println("## mb " + MessageBox.instance.visible);
		java.lang.reflect.Field tf = GameCanvas2.class.getDeclaredField("thread");
		tf.setAccessible(true);
		Thread t = (Thread) tf.get(GameCanvas.instance);
		Play.key(-6);
		System.out.println("## cur " + d.getCurrent() + " " + Display.getDisplay(GameCanvas.instance.midlet).getCurrent() + " alive " + t.isAlive());
		Thread.sleep(3000);
		System.out.println("## cur " + d.getCurrent() + " alive " + t.isAlive() + " thr " + tf.get(GameCanvas.instance));
		Thread.sleep(1000);
		System.out.println("## alive " + t.isAlive());
	}
}

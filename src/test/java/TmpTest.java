public class TmpTest {
    @org.junit.Test public void t() throws Exception {
        Phone phone = Phone.toMainMenu(null);
        phone.newGame();
        System.out.println("X0 " + AI.playerMapX/8739.0 + " gc" + GameClass.currentGameControlState + " box " + phone.game.Hud_SoulTextBoxString + " km" + phone.game.currentKeyMap);
        phone.display().keyPressed(Phone.LEFT);
        for (int i = 0; i < 20; i++) { Thread.sleep(100); System.out.println("X " + AI.playerMapX/8739.0 + " km" + phone.game.currentKeyMap + " f" + phone.game.frameCounter + " st" + GameClass.ai.playerState); }
        phone.display().keyReleased(Phone.LEFT);
        phone.quit();
    }
}

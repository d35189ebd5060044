package obnerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import obnerel.core.base.KyzhSpDatas;
import obnerel.example.GameActivity;

import org.junit.Test;

public class InitJobTest extends SdkTestBase {

    @Test
    public void gameStartsTheSdk() {
        GameActivity game = startGame();
        idleUntil(() -> game.findViewById(android.R.id.content) != null);
        assertTrue(KyzhSpDatas.HASINIT);
        assertEquals("1001", KyzhSpDatas.APP_ID);
    }
}

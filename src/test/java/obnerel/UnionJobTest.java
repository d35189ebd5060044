package obnerel;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import obnerel.core.base.KyzhSpDatas;
import obnerel.core.utils.SPUtils;
import obnerel.stub.KyzhStubServer;
import obnerel.union.HTBHelper;
import obnerel.union.http.core.IHttpListener;
import obnerel.union.http.core.Request;
import obnerel.union.http.core.RequestType;
import obnerel.union.http.core.Response;
import obnerel.union.http.core.connect.ConnectFactory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class UnionJobTest extends SdkTestBase {

    static class Answer implements HTListener, IHttpListener {
        Map<String, String> data;
        boolean success;
        Response response;
        Exception error;
        int code;

        public void onFinish(Map<String, String> data, boolean success) { this.data = data; this.success = success; }

        public void onSuccess(Response response) { this.response = response; }

        public void onFailure(Exception e, int responseCode) { error = e; code = responseCode; }
    }

    @Before
    public void useStub() {
        KyzhSpDatas.BASEURL = server.url();
    }

    static Answer login(Map<String, String> params) {
        Answer answer = new Answer();
        HTBHelper.channelLogin(params, answer);
        idleUntil(() -> answer.data != null);
        return answer;
    }

    static Answer order(String money) {
        Answer answer = new Answer();
        HTBHelper.chOrder(Map.of("cpOrderId", "cp7", "money", money, "serverId", "s1", "roleId", "r1", "ext", "x"), "2001", answer);
        idleUntil(() -> answer.data != null);
        return answer;
    }

    static Answer connect(String url, RequestType type, Map<String, String> params, Map<String, File> files, String savePath) {
        Request request = new Request(url, params, type);
        request.setFiles(files);
        request.setSavePath(savePath);
        Answer answer = new Answer();
        ConnectFactory.getInstance().createConnect(request, answer).connect();
        return answer;
    }

    @Test
    public void channelLoginSignsInAndSavesTheAccount() {
        Answer first = login(Map.of("uid", "ch42", "ext", "e1"));
        KyzhStubServer.Account account = server.account("ch_ch42");
        assertTrue(first.success);
        assertEquals(Map.of("uid", account.uid, "token", account.token, "ext", "e1"), first.data);
        assertEquals(account.uid, KyzhSpDatas.UID);
        assertEquals(account.token, KyzhSpDatas.TOKEN);
        assertFalse(KyzhSpDatas.IDCARD_VERIFY);
        SPUtils saved = new SPUtils(RuntimeEnvironment.getApplication());
        assertEquals(account.uid, saved.getString(SPUtils.KYZH_UID));
        assertEquals(account.token, saved.getString(SPUtils.KYZH_PRE_TOKEN));
        account.verified = true;
        assertEquals(account.uid, login(Map.of("uid", "ch42")).data.get("uid"));
        assertTrue(KyzhSpDatas.IDCARD_VERIFY);
    }

    @Test
    public void refusedOrFailedChannelLoginGivesFalse() {
        Answer refused = login(Map.of("uid", ""));
        KyzhSpDatas.BASEURL = server.url() + "gone/";
        Answer failed = login(Map.of("uid", "ch43"));
        for (Answer answer : new Answer[] {refused, failed}) {
            assertFalse(answer.success);
            assertTrue(answer.data.isEmpty());
        }
        assertEquals("", KyzhSpDatas.UID);
    }

    @Test
    public void channelOrderIsPlacedEncrypted() {
        KyzhSpDatas.UID = "10001";
        Answer answer = order("6");
        assertTrue(answer.success);
        assertTrue(answer.data.get("oid").startsWith("U"));
        assertEquals("10001", answer.data.get("open_id"));
        assertEquals(server.url() + "notify", answer.data.get("notify_url"));
        Map<String, String> sent = server.unionOrders.get(server.unionOrders.size() - 1);
        assertEquals("cp7 6 s1 r1 10001 2001 1001", String.join(" ", sent.get("cporderid"), sent.get("amount"),
                sent.get("serverid"), sent.get("charid"), sent.get("uid"), sent.get("pkgid"), sent.get("appid")));
    }

    @Test
    public void orderWithoutOidOrServerFails() {
        Answer empty = order("0");
        assertFalse(empty.success);
        idleUntil(() -> "pay-800-9".equals(ShadowToast.getTextOfLatestToast()));
        KyzhSpDatas.BASEURL = server.url() + "gone/";
        assertFalse(order("6").success);
        assertEquals("示例游戏", HTBHelper.getAppName(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void connectFactoryUploadsDownloadsAndReportsErrors() throws Exception {
        HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        echo.createContext("/", ex -> {
            byte[] body = (ex.getRequestHeaders().getFirst("Content-Type") + "\n"
                    + new String(ex.getRequestBody().readAllBytes(), UTF_8)).getBytes(UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        echo.start();
        File dir = Files.createTempDirectory("union").toFile(), file = new File(dir, "a.txt");
        Files.writeString(file.toPath(), "file-bytes");
        String uploaded = connect("http://127.0.0.1:" + echo.getAddress().getPort() + "/", RequestType.FileUpload,
                Map.of("role", "r1"), Map.of("pic", file), null).response.result;
        echo.stop(0);
        assertTrue(uploaded.startsWith("multipart/form-data; boundary="));
        assertTrue(uploaded.contains("name=\"role\"\n\nr1\n"));
        assertTrue(uploaded.contains("name=\"pic\"; filename=\"a.txt\"\nContent-Type: application/octet-stream\n\nfile-bytes\n"));

        String png = server.url() + "head/7.png", saved = new File(dir, "d/7.png").getPath();
        Answer download = connect(png, RequestType.Download, null, null, saved);
        assertEquals(new File(saved).getAbsolutePath(), download.response.result);
        assertArrayEquals(new URL(png).openStream().readAllBytes(), Files.readAllBytes(new File(saved).toPath()));

        for (RequestType type : RequestType.values()) {
            Answer error = connect(server.url() + "nope", type, Map.of("a", "1"), Map.of(), saved);
            assertEquals(404, error.code);
            assertTrue(type + "", error.error.getMessage().contains("\"code\":0"));
        }
    }
}

/*
 * Tests the daily login and the key exchange against a BankServer started inside each test, and
 * LoginImpl.parse on hand-made replies. host() copies the example settings and overrides one bank
 * parameter, giving a user or system the bank rejects. The daily login flag is kept in
 * CosmicCache, so it outlives each host and each server.
 */
package kd.ebg.aqap.banks.prirarix.cmp.service.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.alibaba.fastjson.JSONObject;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.ebg.aqap.banks.prirarix.cmp.TestSupport;
import kd.ebg.aqap.banks.prirarix.cmp.TestSupport.OfflineBank;
import kd.ebg.egf.common.cache.CosmicCache;
import stub.bank.BankServer;
import stub.host.HostExample;

/** The daily login and the key exchange against the bank stand-in, with the bank's refusals. */
class SessionRulesTest {

    @TempDir
    Path dir;

    /**
     * Each call builds a new host on the same temporary certificate file, so hosts created in one
     * test share the keys one of them exchanged.
     */
    private HostExample host(BankServer bank, String parameter, String value) throws Exception {
        JSONObject settings = TestSupport.settings(bank, dir);
        settings.getJSONObject("bankParameters").put(parameter, value);
        return new HostExample(settings);
    }

    @Test
    void loginRunsOnceADayAndARefusalFailsWithTheBanksMessage() throws Exception {
        BankServer bank = TestSupport.startBank();
        JSONObject account = JSONObject.parseObject("{accNo:'6222000011112222'}");
        try {
            // Key exchange succeeds for the unknown user. The refusal only comes from the login
            // before the first balance request, and it leaves the daily flag unset, so the next
            // request tries to log in again.
            HostExample stranger = host(bank, "userId", "U9999");
            stranger.keyExchange();
            assertEquals("操作员不存在", assertThrows(RuntimeException.class, () -> stranger.balance(account)).getMessage());
            assertNull(CosmicCache.get(LoginImpl.getDailyLoginKey()));

            // This host needs no key exchange of its own: it reads the keys the first host stored
            // in the shared certificate file.
            host(bank, "userId", "U0001").balance(account);
            assertEquals("1", CosmicCache.get(LoginImpl.getDailyLoginKey()));
        } finally {
            bank.stop();
        }
        // the bank is gone: a second login of the day would fail to connect
        new LoginImpl().doLogin();
    }

    /**
     * parse returns "1" for a 0000 head and throws the bank's returnMsg for any other code. A 0000
     * head whose body reports erplogincheck 0 also fails.
     */
    @Test
    void loginRepliesAreChecked() {
        LoginImpl login = new LoginImpl();
        // The body may be null here: a 0000 head with no body is enough for a successful login.
        assertEquals("1", login.parse(OfflineBank.reply("0000", "交易成功", null)));
        assertEquals("操作员已停用", assertThrows(RuntimeException.class,
                () -> login.parse(OfflineBank.reply("E1001", "操作员已停用", null))).getMessage());
        String unchecked = "{RSP_BODY:{stdRspHead:{returnCode:'0000'},stdRspBody:{erplogincheck:'0'}}}";
        assertEquals("login ver fail，erplogincheck=0", assertThrows(RuntimeException.class, () -> login.parse(unchecked)).getMessage());
    }

    /**
     * A system ID that does not match the customer stops key exchange at its first step. The
     * exception message carries the bank's returnCode and returnMsg.
     */
    @Test
    void keyExchangeStopsAtTheBanksRefusal() throws Exception {
        BankServer bank = TestSupport.startBank();
        try {
            HostExample wrongSystem = host(bank, "sysId", "SYS999");
            assertEquals("获取授权码失败：returnCode=E1001, returnMsg=系统编号与客户不匹配。",
                    assertThrows(RuntimeException.class, wrongSystem::keyExchange).getMessage());
        } finally {
            bank.stop();
        }
    }
}

/*
 * Makes sure the bank session is logged in at most once per calendar day across the cluster, using
 * a shared cache flag keyed by date and a distributed lock. doLogin returns at once when the flag
 * exists. Otherwise one caller takes the lock, runs the login exchange built by pack and checked
 * by parse, and then stores the flag, while other callers poll the cache until the flag appears or
 * a timeout is reached. buildStdReqHead fills the standard header from the bank parameters of the
 * current request.
 */
package kd.ebg.aqap.banks.prirarix.cmp.service.login;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dlock.DLock;
import kd.ebg.aqap.banks.prirarix.cmp.PrirarixCmpConstants;
import kd.ebg.aqap.business.login.AbstractLoginImpl;
import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

public class LoginImpl extends AbstractLoginImpl {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(LoginImpl.class);
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyyMMdd");
    /**
     * Seconds in one day (86400); used as the cache flag's expiry and also returned as the login
     * timeout.
     */
    private static final int LOGIN_TTL = 24 * 60 * 60;

    /**
     * The key changes when the local date changes, so the first call on a new day finds no flag
     * and logs in again.
     */
    public static String getDailyLoginKey() {
        return PrirarixCmpConstants.REDIS_KEY_PREFIX + LocalDate.now().format(DATE_FORMATTER);
    }

    @Override
    public void doLogin() {
        if (EBContext.getContext().isUnitTest()) {
            return;
        }

        String key = getDailyLoginKey();
        String cached = CosmicCache.get(key);
        if (StringUtils.isNotEmpty(cached)) {
            return;
        }

        String threadID = "PRIRARIX_CMP_LOGIN";
        DLock lock = DLock.create(key, threadID);
        boolean locked = false;

        try {
            // Lock held elsewhere: re-check the cache every 700 ms for up to 180000 ms, about 258
            // tries, waiting for the holder to store the flag. If the wait runs out, the timeout
            // exception is raised, caught by the general handler below and rethrown with the same
            // message.
            locked = lock.tryLock();
            if (!locked) {
                long time = 180000L;
                while (time >= 0L) {
                    cached = CosmicCache.get(key);
                    if (StringUtils.isNotEmpty(cached)) {
                        break;
                    }
                    time -= 700L;
                    TimeUnit.MILLISECONDS.sleep(700L);
                }
                if (time < 0L) {
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取交通银行云跨行系统登录状态超时，请重新发起请求", "LoginImpl_1", "ebg-aqap-banks-prirarix-cmp"));
                }
                return;
            }

            // Checked again under the lock, because another node may have finished logging in
            // between the first check and taking the lock.
            cached = CosmicCache.get(key);
            if (StringUtils.isEmpty(cached)) {
                logger.info("交通银行云跨行系统执行每日登录，key={}", key);
                login();
                // The flag is written only after login() returns; if login throws, no flag is
                // stored and the next caller tries again.
                CosmicCache.putIfAbsentWithExpire(key, "1", LOGIN_TTL, TimeUnit.SECONDS);
                logger.info("交通银行云跨行系统登录成功，缓存 key={}", key);
            }
        } catch (InterruptedException e) {
            // Restores the thread's interrupt status before turning the interruption into a
            // service exception.
            Thread.currentThread().interrupt();
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("等待登录锁被中断：", "LoginImpl_2", "ebg-aqap-banks-prirarix-cmp"), e);
        } catch (Exception e) {
            logger.error("交通银行云跨行系统每日登录异常：{}", e.getMessage());
            throw EBExceiptionUtil.serviceException(e.getMessage(), e);
        } finally {
            // Only a caller that took the lock releases it.
            if (locked) {
                lock.unlock();
            }
        }
    }

    @Override
    public String pack() {
        Map<String, Object> request = new HashMap<>();

        Map<String, Object> reqHead = new HashMap<>();
        reqHead.put("TRAN_PROCESS", PrirarixCmpConstants.TR_CODE_LOGIN);
        reqHead.put("TRAN_ID", "");
        request.put("REQ_HEAD", reqHead);

        Map<String, Object> reqBody = new HashMap<>();
        Map<String, Object> stdReqHead = buildStdReqHead(PrirarixCmpConstants.TR_CODE_LOGIN);
        reqBody.put("stdReqHead", stdReqHead);
        reqBody.put("stdReqBody", new HashMap<>());
        request.put("REQ_BODY", reqBody);

        // Sent as a single form field whose value is the JSON request, to match the form-encoded
        // content type set in configFactory.
        return "REQ_MESSAGE=" + JSON.toJSONString(request);
    }

    @Override
    public String parse(String rsp) {
        JSONObject resMap = JSONObject.parseObject(rsp);
        JSONObject rspBody = resMap == null ? null : resMap.getJSONObject("RSP_BODY");

        if (rspBody == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("登录失败：返回报文格式错误，缺少RSP_BODY", "LoginImpl_3", "ebg-aqap-banks-prirarix-cmp"));
        }

        JSONObject stdRspHead = rspBody.getJSONObject("stdRspHead");
        if (stdRspHead == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("登录失败：返回报文格式错误，缺少stdRspHead", "LoginImpl_4", "ebg-aqap-banks-prirarix-cmp"));
        }

        String returnCode = stdRspHead.getString("returnCode");
        String returnMsg = stdRspHead.getString("returnMsg");

        // Any return code other than "0000" fails with the bank's own message.
        if (!"0000".equals(returnCode)) {
            throw EBExceiptionUtil.serviceException(returnMsg);
        }

        JSONObject stdRspBodyObj = rspBody.getJSONObject("stdRspBody");
        // The login check flag is enforced only when stdRspBody is present; a success response
        // without a body is accepted.
        if (stdRspBodyObj != null) {
            String erplogincheck = stdRspBodyObj.getString("erplogincheck");
            if (!"1".equals(erplogincheck)) {
                throw EBExceiptionUtil.serviceException("login ver fail，erplogincheck=" + erplogincheck);
            }
        }

        logger.info("登录成功！");
        return "1";
    }

    @Override
    public String getConnectionURI() {
        return PrirarixCmpConstants.URI_LOGIN;
    }

    @Override
    public int getTimeout() {
        return LOGIN_TTL;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        factory.setHttpHeader("content-type", "application/x-www-form-urlencoded");
        factory.setHttpHeader("jumpcloud-Env", "BASE");
        // Same path that getConnectionURI reports.
        factory.setUri(PrirarixCmpConstants.URI_LOGIN);
    }

    private Map<String, Object> buildStdReqHead(String trCode) {
        Map<String, Object> stdReqHead = new HashMap<>();
        stdReqHead.put("trCode", trCode);
        // channel and systemType are fixed codes; the customer and user identity fields come from
        // the bank parameters configured for the current request.
        stdReqHead.put("channel", PrirarixCmpConstants.CHANNEL);
        stdReqHead.put("custId", RequestContextUtils.getBankParameterValue("custId"));
        stdReqHead.put("custNme", RequestContextUtils.getBankParameterValue("custNme"));
        stdReqHead.put("userNme", RequestContextUtils.getBankParameterValue("userNme"));
        stdReqHead.put("userId", RequestContextUtils.getBankParameterValue("userId"));
        stdReqHead.put("systemType", PrirarixCmpConstants.SYSTEM_TYPE);
        stdReqHead.put("sysId", RequestContextUtils.getBankParameterValue("sysId"));
        return stdReqHead;
    }
}

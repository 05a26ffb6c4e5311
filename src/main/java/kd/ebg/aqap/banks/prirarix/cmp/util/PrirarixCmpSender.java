/*
 * Sends one request string to the bank through a connection from the framework's ConnectionFactory
 * and returns the raw reply text. configFactory sets the form-encoded content type, a
 * jumpcloud-Env header and the fixed URI, and execute opens a new connection for each call, writes
 * the request and then reads the reply.
 */
package kd.ebg.aqap.banks.prirarix.cmp.util;

import java.io.InputStream;
import java.io.OutputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.prirarix.cmp.PrirarixCmpConstants;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * 交通银行云直联发送器
 * <p>
 * 使用 ConnectionFactory/IConnection 实现
 */
public class PrirarixCmpSender extends AbstractBankXmlImpl {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(PrirarixCmpSender.class);

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setHttpHeader("content-type", "application/x-www-form-urlencoded");
        factory.setHttpHeader("jumpcloud-Env", "BASE");
        factory.setUri(PrirarixCmpConstants.URI_BUSINESS);
    }

    @Override
    public String execute(String reqData) {
        try {
            ConnectionFactory factory = getConnectionFactory();
            IConnection conn = factory.createExchangeConnection();
            // 打开连接
            openConnection(conn);
            // The output stream stays open while the reply is read, because the reading try sits
            // inside the writing one.
            try (OutputStream os = conn.getOutputStream()) {
                // 发送请求报文
                send(os, reqData);
                try (InputStream is = conn.getInputStream()) {
                    // 接收响应报文
                    return recv(is);
                }
            }
        } catch (Exception e) {
            // Any failure while opening, sending or receiving is logged with its message only and
            // rethrown as a service exception that carries the cause.
            logger.error("PrirarixCmpSender 通信异常：{}", e.getMessage());
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("交通银行云跨行通信异常：", "PrirarixCmpSender_1", "ebg-aqap-banks-prirarix-cmp"), e);
        }
    }
}

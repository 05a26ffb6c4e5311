/*
 * Loads the three keys used for message encryption and signing from the platform certificate
 * repository. Each is looked up by the bank version of the current request context and a fixed
 * configuration ID. Each getter throws a service exception when no certificate is configured;
 * otherwise decryptCert turns the stored, encrypted file content into a plain string. Nothing is
 * cached, so every call queries the repository and decrypts again.
 */
package kd.ebg.aqap.banks.prirarix.cmp.util;

import java.util.Base64;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.prirarix.cmp.PrirarixCmpConstants;
import kd.ebg.aqap.common.model.CertInfo;
import kd.ebg.aqap.common.model.repository.CertRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.security.manage.AESCipherSecurity;
import kd.ebg.egf.common.framework.security.manage.CipherInfo;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.DesUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 交通银行云直联证书管理
 * <p>
 * 从 CertRepository 读取对称密钥、私钥、公钥证书
 */
public class GetStore {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(GetStore.class);

    /**
     * 获取交通银行对称密钥
     * <p>
     * 对应平台列表证书：prirarix_cmp_symmetry_key
     */
    public static String getSymmetryKey() {
        CertRepository certRepository = (CertRepository) SpringContextUtil.getBean(CertRepository.class);
        // The lookup needs an active request context; the three getters differ only in the config
        // ID and the error message.
        CertInfo certInfo = certRepository.findPlateFormCertByBankVersionIDAndBankConfigID(RequestContextUtils.getRequestContext().getBankVersionID(), PrirarixCmpConstants.CERT_KEY_SYMMETRY_KEY);
        if (certInfo == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取对称密钥证书失败，请先配置对称密钥证书。", "GetStore_1", "ebg-aqap-banks-prirarix-cmp"));
        }
        return decryptCert(certInfo);
    }

    /**
     * 获取私钥
     * <p>
     * 对应平台列表证书：prirarix_cmp_private_key
     */
    public static String getPrivateKey() {
        CertRepository certRepository = (CertRepository) SpringContextUtil.getBean(CertRepository.class);
        CertInfo certInfo = certRepository.findPlateFormCertByBankVersionIDAndBankConfigID(RequestContextUtils.getRequestContext().getBankVersionID(), PrirarixCmpConstants.CERT_KEY_PRIVATE_KEY);
        if (certInfo == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取私钥证书失败，请先配置私钥证书。", "GetStore_2", "ebg-aqap-banks-prirarix-cmp"));
        }
        return decryptCert(certInfo);
    }

    /**
     * 获取公钥
     * <p>
     * 对应平台列表证书：prirarix_cmp_client_pub_key
     */
    public static String getPublicKey() {
        CertRepository certRepository = (CertRepository) SpringContextUtil.getBean(CertRepository.class);
        CertInfo certInfo = certRepository.findPlateFormCertByBankVersionIDAndBankConfigID(RequestContextUtils.getRequestContext().getBankVersionID(), PrirarixCmpConstants.CERT_KEY_CLIENT_PUB_KEY);
        if (certInfo == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取公钥证书失败，联系银企云管理员配置公钥证书。", "GetStore_3", "ebg-aqap-banks-prirarix-cmp"));
        }
        return decryptCert(certInfo);
    }

    /**
     * 解密证书内容
     */
    private static String decryptCert(CertInfo certInfo) {
        AESCipherSecurity aesCipherSecurity = (AESCipherSecurity) SpringContextUtil.getBean(AESCipherSecurity.class);
        // The cipher version read from the stored content selects both the Base64 decoder and the
        // DesUtil decryption mode.
        CipherInfo cipherInfo = aesCipherSecurity.getCipherInfo(certInfo.getFileContent());
        if (cipherInfo.getCipherVersion() == 0) {
            // Version 0 uses the JDK decoder, which throws IllegalArgumentException on any
            // character outside the Base64 alphabet, such as line breaks; every other version uses
            // commons-codec, which skips such characters.
            cipherInfo.setFileBytes(Base64.getDecoder().decode(cipherInfo.getCipherData()));
        } else {
            cipherInfo.setFileBytes(org.apache.commons.codec.binary.Base64.decodeBase64(cipherInfo.getCipherData()));
        }
        // Decryption is keyed by the certificate's custom ID, cipher version and certificate ID,
        // and the resulting bytes are returned as a string.
        byte[] fileBytes = DesUtil.decryptProxyCert(cipherInfo.getFileBytes(), certInfo.getCustomID(), cipherInfo.getCipherVersion(), certInfo.getCertID());
        return StringUtils.byteToString(fileBytes);
    }
}

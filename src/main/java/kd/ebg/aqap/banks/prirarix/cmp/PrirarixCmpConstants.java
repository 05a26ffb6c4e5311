/*
 * Holds the fixed strings the connector shares across its classes. These are the version
 * identifiers, the request codes for balance, detail, payment and salary calls, and the endpoint
 * paths. It also holds the channel and system type values and the keys under which settings,
 * cached entries and certificates are stored. The private constructor keeps the class from being
 * instantiated.
 */
package kd.ebg.aqap.banks.prirarix.cmp;

/**
 * @desc: 银行-交通银行云跨行-常量
 */
public class PrirarixCmpConstants {

    private PrirarixCmpConstants() {

    }

    /**
     * 银行版本号（与元数据保持完全一致）
     */
    public static final String BANK_VERSION_ID = "PRIRARIX_CMP";

    /**
     * 银行版本名称-操作流水（与元数据保持完全一致）
     */
    public static final String BANK_SHORT_NAME = "PRIRARIX_CMP";

    /**
     * Request codes for balances, details, payments and salaries, grouped as their names give.
     */
    public static final String TR_CODE_TODAY_BALANCE = "C010100026";

    public static final String TR_CODE_HIS_BALANCE = "C010100005";

    public static final String TR_CODE_DETAIL = "C010100001";

    public static final String TR_CODE_PAY = "C060100187";

    public static final String TR_CODE_QUERY_PAY = "C060100189";

    public static final String TR_CODE_SALARY_DETAIL = "C060100204";

    public static final String TR_CODE_SALARY_SUMMARY = "C060100203";

    public static final String TR_CODE_SALARY_QUERY = "C060100206";

    /**
     * 认证服务
     */
    public static final String TR_CODE_LOGIN = "erpLogin";

    /**
     * 插入动态密码
     */
    public static final String TR_CODE_INSERT_AUTH_CODE = "insertAuthCode";

    public static final String TR_CODE_ERP_PUB_KEY_CHANGE = "erpPubKeyChange";

    /**
     * URI_BUSINESS has no like-named TR_CODE. The login, auth-code and key-change paths each pair
     * with the matching code above.
     */
    public static final String URI_BUSINESS = "/erpToCbbp.bocms";

    public static final String URI_LOGIN = "/erpLogin.bocms";

    public static final String URI_INSERT_AUTH_CODE = "/insertAuthCode.bocms";

    public static final String URI_ERP_PUB_KEY_CHANGE = "/erpPubKeyChange.bocms";

    public static final String REDIS_KEY_PREFIX = "PRIRARIX_CMP_";

    public static final String CHANNEL = "04";

    public static final String SYSTEM_TYPE = "01";

    /**
     * These keys identify the per-account items built in BankBusinessConfig.
     */
    public static final String CONFIG_INST_ID = "bcmcms_instId";

    public static final String CONFIG_BUSINESS_NO = "bcmcms_businessNo";

    public static final String CONFIG_OPR_TYP = "bcmcms_oprTyp";

    /**
     * These are lookup names for key material, not the keys themselves.
     */
    public static final String CERT_KEY_CLIENT_PUB_KEY = "prirarix_cmp_client_pub_key";

    public static final String CERT_KEY_SYMMETRY_KEY = "prirarix_cmp_symmetry_key";

    public static final String CERT_KEY_PRIVATE_KEY = "prirarix_cmp_private_key";

}

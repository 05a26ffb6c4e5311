/*
 * Stand-in for the host platform's certificate table. The rows live in a JSON file whose path is
 * the host setting "ebg.cert.file" (a system property), so certificates stored by one run serve
 * later runs as the platform's database would.
 */
package kd.ebg.aqap.common.model.repository;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kd.bos.dataentity.entity.DynamicObject;
import kd.ebg.aqap.common.model.CertInfo;
import kd.ebg.egf.common.constant.CertType;

public class CertRepository {

    public static final String CERT_FILE_PROPERTY = "ebg.cert.file";

    public synchronized DynamicObject[] loadCertByTypeAndBankVersion(String certType, String bankVersionID) {
        List<DynamicObject> found = new ArrayList<>();
        for (Object row : readRows()) {
            JSONObject cert = (JSONObject) row;
            if (certType.equals(cert.getString("cert_type")) && bankVersionID.equals(cert.getString("bank_version_id"))) {
                found.add(new DynamicObject(cert));
            }
        }
        return found.toArray(new DynamicObject[0]);
    }

    public synchronized void addCert(String bankConfigID, String name, String bankVersionID, CertInfo certInfo, String certType) {
        JSONArray rows = readRows();
        rows.add(toRow(UUID.randomUUID().toString(), bankConfigID, name, bankVersionID, certInfo, certType));
        writeRows(rows);
    }

    public synchronized void updateCert(DynamicObject existing, String bankConfigID, String name, String bankVersionID,
                                        CertInfo certInfo, String certType) {
        JSONArray rows = readRows();
        String id = existing.getString("id");
        for (int i = 0; i < rows.size(); i++) {
            if (id.equals(rows.getJSONObject(i).getString("id"))) {
                rows.set(i, toRow(id, bankConfigID, name, bankVersionID, certInfo, certType));
            }
        }
        writeRows(rows);
    }

    public synchronized CertInfo findPlateFormCertByBankVersionIDAndBankConfigID(String bankVersionID, String bankConfigID) {
        for (DynamicObject cert : loadCertByTypeAndBankVersion(CertType.PLATEFORM_CER.getType(), bankVersionID)) {
            if (bankConfigID.equals(cert.getString("bank_config_id"))) {
                CertInfo certInfo = new CertInfo();
                certInfo.setCertID(cert.getString("id"));
                certInfo.setCustomID(cert.getString("custom_id"));
                certInfo.setFileName(cert.getString("file_name"));
                certInfo.setFileContent(cert.getString("file_content"));
                certInfo.setCertType(cert.getString("cert_kind"));
                certInfo.setCertSource(cert.getString("cert_source"));
                certInfo.setAlert(cert.getBoolean("is_alert"));
                certInfo.setAlertDay(cert.getString("alert_day"));
                return certInfo;
            }
        }
        return null;
    }

    private static JSONObject toRow(String id, String bankConfigID, String name, String bankVersionID,
                                    CertInfo certInfo, String certType) {
        JSONObject row = new JSONObject(true);
        row.put("id", id);
        row.put("bank_config_id", bankConfigID);
        row.put("name", name);
        row.put("bank_version_id", bankVersionID);
        row.put("cert_type", certType);
        row.put("cert_kind", certInfo.getCertType());
        row.put("cert_source", certInfo.getCertSource());
        row.put("custom_id", certInfo.getCustomID());
        row.put("file_name", certInfo.getFileName());
        row.put("file_content", certInfo.getFileContent());
        row.put("is_alert", certInfo.isAlert());
        row.put("alert_day", certInfo.getAlertDay());
        return row;
    }

    private static Path certFile() {
        String path = System.getProperty(CERT_FILE_PROPERTY);
        if (path == null || path.isEmpty()) {
            throw new IllegalStateException("host setting " + CERT_FILE_PROPERTY + " (the certificate file) is not set");
        }
        return Paths.get(path);
    }

    private static JSONArray readRows() {
        Path file = certFile();
        try {
            if (!Files.exists(file)) {
                return new JSONArray();
            }
            return JSON.parseArray(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }

    private static void writeRows(JSONArray rows) {
        Path file = certFile();
        try {
            if (file.getParent() != null) {
                Files.createDirectories(file.getParent());
            }
            Files.write(file, JSON.toJSONString(rows, true).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + file, e);
        }
    }
}

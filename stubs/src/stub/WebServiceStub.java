/*
 * Stand-in for the society's web service (android.asmx), which can't be had here: a small working
 * replacement that serves the methods the app calls, on whatever host name points at it
 * (members-api, members-portal, company and collections .example). It answers from its own data
 * file (stubs/data.json) and keeps what is saved while it runs; receipts are written as PDF files
 * and served under /TempPdf/. It speaks HTTPS only, with the key that the build makes with keytool
 * (target/stub-tls.p12, which the tests also trust).
 * On its own: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stub.WebServiceStub
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WebServiceStub {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH);

    private final JsonObject data;
    private final JsonArray receipts = new JsonArray();
    private final Path pdfDir;
    private final HttpsServer server;

    public WebServiceStub(Path dataFile, int port) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        pdfDir = Files.createTempDirectory("TempPdf");
        server = listen(port);
        server.createContext("/", this::handle);
        server.start();
    }

    /** An HTTPS server on 127.0.0.1, not yet started, with the stand-in's key. */
    public static HttpsServer listen(int port) throws IOException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        char[] password = "stand-in".toCharArray();
        try (InputStream in = Files.newInputStream(Paths.get("target/stub-tls.p12"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), null, null);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        return server;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new WebServiceStub(Paths.get(args.length > 1 ? args[1] : "stubs/data.json"),
                args.length > 0 ? Integer.parseInt(args[0]) : 443);
        System.out.println("Web service stand-in listening on 127.0.0.1");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/TempPdf/")) {
            Path file = pdfDir.resolve(Paths.get(path.substring(9)).getFileName().toString());
            send(exchange, Files.exists(file) ? 200 : 404, "application/pdf",
                    Files.exists(file) ? Files.readAllBytes(file) : new byte[0]);
            return;
        }
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        String method = path.substring(path.lastIndexOf('/') + 1);
        JsonElement answer;
        try {
            answer = answer(method, q);
        } catch (RuntimeException e) {
            answer = null;
        }
        if (answer == null) {
            send(exchange, 500, "text/plain", ("Cannot answer " + method).getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonElement answer(String method, Map<String, String> q) throws IOException {
        switch (method) {
            case "Login":
                return login(q.get("UserId"), q.get("Password"), q.get("LoginAs"));
            case "GetPolicyDetail":
                return policyDetail(q.get("PolicyCode"), integer(q.get("PolicyTypeId")), q.get("BranchId"));
            case "GetLoanDetail":
                return loanDetail(q.get("PolicyCode"), true);
            case "GetLoanWoEMIDetail":
                return loanDetail(q.get("PolicyCode"), false);
            case "SearchPolicyListByName":
                return search("Policies", q.get("Search"), integer(q.get("PolicyTypeId")));
            case "SearchLoanListName":
                return search("Loans", q.get("Search"), integer(q.get("PolicyTypeId")));
            case "GetMemberDetails":
                return memberDetails(integer(q.get("id")));
            case "Companydetail":
                return array(data.getAsJsonObject("Company"));
            case "FillPaymode":
                return table(data.getAsJsonArray("PayModes"));
            case "FillPaymentType":
                return table(data.getAsJsonArray("PaymentTypes"));
            case "FillBank":
                return table(data.getAsJsonArray("Banks"));
            case "GetLateFeesDetail":
                return lateFeesDetail(q);
            case "GetRDInstallmentDetail":
                return installmentDetail(q);
            case "GetSavingAccountBalance":
                return savingBalance(integer(q.get("MemberId")));
            case "SaveEmployeePolicyInstallment":
                return save(q, false);
            case "SaveEmployeeLoanInstallment":
                return save(q, true);
            case "GetPolicyInstallmentReceipt":
                return receipt(q.get("ReceiptNo"), false);
            case "GetLoanInstallmentReceipt":
                return receipt(q.get("ReceiptNo"), true);
            default:
                return null;
        }
    }

    // --- sign-in and look-ups ---

    private JsonObject login(String userId, String password, String loginAs) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("Users")) {
            JsonObject user = e.getAsJsonObject();
            if (!user.get("UserId").getAsString().equals(userId) || !user.get("Password").getAsString().equals(password)
                    || user.get("LoginAs").getAsInt() != integer(loginAs)) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("AuthName", userId);
            if (user.has("MemberId")) {
                JsonObject member = member(user.get("MemberId").getAsInt());
                row.addProperty("MemberId", member.get("Id").getAsInt());
                row.addProperty("MemberName", member.get("MemberName").getAsString());
                row.addProperty("BranchId", member.get("BranchId").getAsInt());
            } else {
                for (String key : new String[]{"EmployeeId", "EmployeeName", "EmployeeCode", "BranchId"}) {
                    row.add(key, user.get(key));
                }
            }
            rows.add(row);
        }
        return table(rows);
    }

    private JsonObject policyDetail(String code, int typeId, String branchId) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("Policies")) {
            JsonObject p = e.getAsJsonObject();
            JsonObject member = member(p.get("MId").getAsInt());
            if (p.get("PolicyCode").getAsString().equalsIgnoreCase(code)
                    && (typeId == 0 || p.get("PlanTypeId").getAsInt() == typeId)
                    && (branchId == null || branchId.isEmpty() || member.get("BranchId").getAsString().equals(branchId))) {
                JsonObject row = copy(p, "Id", "PolicyCode", "PlanTypeId", "MId", "ODate", "PName", "PDuration",
                        "InstName", "MAmount", "InstallmentAmount");
                row.addProperty("PTName", data.getAsJsonObject("PlanTypes").get(p.get("PlanTypeId").getAsString()).getAsString());
                row.addProperty("MDate", due(p, total(p) + 1).format(DATE));
                rows.add(row);
            }
        }
        return table(rows);
    }

    private JsonObject loanDetail(String code, boolean withEmi) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("Loans")) {
            JsonObject l = e.getAsJsonObject();
            if (l.get("PolicyCode").getAsString().equalsIgnoreCase(code) && l.get("WithEmi").getAsBoolean() == withEmi) {
                JsonObject row = copy(l, "Id", "PolicyCode", "MId", "OpeningDate", "PlanTypeName", "PlanCode", "PlanName",
                        "PlanDuration", "DurationTypeName", "InterestAmount", "EMI");
                row.addProperty("PlanTypeId", 6);
                row.addProperty("RecoveryAmount", installment(l) * (total(l) - l.get("Paid").getAsInt()));
                rows.add(row);
            }
        }
        return table(rows);
    }

    private JsonObject search(String list, String text, int typeId) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : data.getAsJsonArray(list)) {
            JsonObject p = e.getAsJsonObject();
            JsonObject member = member(p.get("MId").getAsInt());
            int planType = p.has("PlanTypeId") ? p.get("PlanTypeId").getAsInt() : 6;
            if (member.get("MemberName").getAsString().toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))
                    && (typeId == 0 || planType == typeId)) {
                JsonObject row = copy(member, "MemberCode", "MemberName", "FatherName");
                row.addProperty("PolicyCode", p.get("PolicyCode").getAsString());
                row.addProperty("PlanTypeId", planType);
                rows.add(row);
            }
        }
        return table(rows);
    }

    private JsonArray memberDetails(int id) {
        JsonObject member = member(id);
        if (member == null) {
            return new JsonArray();
        }
        JsonObject row = copy(member, "BranchId", "MemberCode", "MemberName", "ContactNo", "JDate", "FatherName",
                "AadharNo", "AdminFee");
        row.addProperty("BranchName", data.getAsJsonObject("Branches").get(member.get("BranchId").getAsString()).getAsString());
        return array(row);
    }

    private JsonObject savingBalance(int memberId) {
        JsonObject member = member(memberId);
        JsonArray rows = new JsonArray();
        if (member != null && member.has("SavingId")) {
            rows.add(copy(member, "AccountBalance", "SavingAccountNo", "SavingId"));
        }
        return table(rows);
    }

    // --- installments: the schedule, late fees, what has been paid ---

    private JsonObject lateFeesDetail(Map<String, String> q) {
        JsonObject p = product(integer(q.get("id")), integer(q.get("PolicyTypeId")));
        LocalDate receiveDate = date(q.get("ReceiveDate"));
        if (p == null || receiveDate == null) {
            return new JsonObject();
        }
        JsonObject row = new JsonObject();
        row.addProperty("SumOfLateFees", lateFees(p, receiveDate, integer(q.get("NoOfInstallment"))));
        return table(array(row));
    }

    private JsonObject installmentDetail(Map<String, String> q) {
        JsonObject p = product(integer(q.get("id")), integer(q.get("PolicyTypeId")));
        int count = integer(q.get("NoOfInstallment"));
        JsonArray rows = new JsonArray();
        if (p != null && count > 0 && paid(p) + count <= total(p)) {
            int paid = paid(p);
            JsonObject row = new JsonObject();
            row.addProperty("InstallmentDate", due(p, paid + 1).format(DATE));
            row.add("NextInstallmentDate", paid + count < total(p) ? json(due(p, paid + count + 1).format(DATE)) : JsonNull.INSTANCE);
            row.addProperty("InstallmentSubmitted", paid);
            row.addProperty("RemainingInstallment", total(p) - paid);
            row.add("PreviousInstallmentDate", paid > 0 ? json(due(p, paid).format(DATE)) : JsonNull.INSTANCE);
            rows.add(row);
        }
        return table(rows);
    }

    // Records the installments when the request agrees with the schedule and the amounts; {} when refused
    private JsonObject save(Map<String, String> q, boolean loan) {
        JsonObject p = product(integer(q.get("PolicyId")), integer(q.get("PlanTypeId")));
        LocalDate receiveDate = date(q.get("ReceiveDate"));
        if (p == null || receiveDate == null || p.has("WithEmi") != loan
                || !p.get("PolicyCode").getAsString().equals(q.get("PolicyCOde"))
                || p.get("MId").getAsInt() != integer(q.get("MemberId"))) {
            return new JsonObject();
        }
        int count = integer(q.get("NoOfInstallment"));
        int from = integer(q.get("InstallmentFrom"));
        int to = integer(q.get("InstallmentTo"));
        double lateFee = amount(q.get("LateFeesAmount"));
        double payable = amount(q.get("PayableAmount"));
        if (count < 1 || from != paid(p) + 1 || to != paid(p) + count || to > total(p)
                || amount(q.get("InstallationAmount")) != installment(p)
                || lateFee < 0 || lateFee > lateFees(p, receiveDate, count) + 0.005
                || Math.abs(payable - (installment(p) * count + lateFee)) > 0.005) {
            return new JsonObject();
        }
        int payMode = integer(q.get("PayModeid"));
        JsonObject member = member(p.get("MId").getAsInt());
        if (payMode == 2) {
            if (named("Banks", integer(q.get("BankId"))) == null || named("PaymentTypes", integer(q.get("PaymentTYpeId"))) == null
                    || q.get("ReferenceNo").isEmpty() || date(q.get("ReferenceDate")) == null) {
                return new JsonObject();
            }
        } else if (payMode == 3) {
            if (!member.has("SavingId") || member.get("SavingId").getAsInt() != integer(q.get("SavingId"))
                    || member.get("AccountBalance").getAsDouble() < payable) {
                return new JsonObject();
            }
            member.addProperty("AccountBalance", member.get("AccountBalance").getAsDouble() - payable);
        } else if (payMode != 1) {
            return new JsonObject();
        }
        p.addProperty("Paid", to);

        String receiptNo = String.valueOf(1001 + receipts.size());
        JsonObject receipt = new JsonObject();
        receipt.addProperty("ReceiptNo", receiptNo);
        receipt.addProperty("Loan", loan);
        receipt.addProperty("ProductId", p.get("Id").getAsInt());
        receipt.addProperty("ReceiveDate", receiveDate.format(DATE));
        receipt.addProperty("From", from);
        receipt.addProperty("To", to);
        receipt.addProperty("LateFee", lateFee);
        receipt.addProperty("Payable", payable);
        receipt.addProperty("PayMode", named("PayModes", payMode).get("Name").getAsString());
        receipt.addProperty("EmployeeId", q.get("EmployeeId"));
        receipt.addProperty("Remark", q.get("Remark"));
        receipts.add(receipt);

        JsonObject row = new JsonObject();
        row.addProperty("Column1", 1);
        row.addProperty("Column2", "Installment saved. Receipt No. " + receiptNo);
        row.addProperty("Column4", receiptNo);
        return table(array(row));
    }

    // Writes the receipt as a PDF under /TempPdf/ and answers its file name
    private JsonObject receipt(String receiptNo, boolean loan) throws IOException {
        JsonArray rows = new JsonArray();
        for (JsonElement e : receipts) {
            JsonObject r = e.getAsJsonObject();
            if (!r.get("ReceiptNo").getAsString().equals(receiptNo) || r.get("Loan").getAsBoolean() != loan) {
                continue;
            }
            JsonObject p = product(r.get("ProductId").getAsInt(), -1);
            JsonObject member = member(p.get("MId").getAsInt());
            JsonObject company = data.getAsJsonObject("Company");
            String file = "Receipt_" + receiptNo + ".pdf";
            Document document = new Document();
            try (OutputStream out = Files.newOutputStream(pdfDir.resolve(file))) {
                PdfWriter.getInstance(document, out);
                document.open();
                document.add(new Paragraph(company.get("Address").getAsString() + ", " + company.get("CityName").getAsString()));
                document.add(new Paragraph((loan ? "Loan EMI" : "Policy Installment") + " Receipt No. " + receiptNo));
                document.add(new Paragraph("Date: " + r.get("ReceiveDate").getAsString()));
                document.add(new Paragraph("Member: " + member.get("MemberCode").getAsString() + " " + member.get("MemberName").getAsString()));
                document.add(new Paragraph("Code: " + p.get("PolicyCode").getAsString()
                        + ", installments " + r.get("From").getAsInt() + " to " + r.get("To").getAsInt()));
                document.add(new Paragraph("Late fee: " + r.get("LateFee").getAsDouble()));
                document.add(new Paragraph("Amount paid: " + r.get("Payable").getAsDouble() + " by " + r.get("PayMode").getAsString()));
                document.close();
            }
            JsonObject row = new JsonObject();
            row.addProperty("Column1", file);
            rows.add(row);
        }
        return table(rows);
    }

    private double lateFees(JsonObject p, LocalDate receiveDate, int count) {
        double perInstallment = installment(p) * data.get("LateFeePercent").getAsDouble() / 100;
        double sum = 0;
        for (int k = paid(p) + 1; k <= Math.min(paid(p) + count, total(p)); k++) {
            if (due(p, k).plusDays(data.get("GraceDays").getAsInt()).isBefore(receiveDate)) {
                sum += perInstallment;
            }
        }
        return sum;
    }

    // Policies fall due from their opening day, loans one period after it
    private LocalDate due(JsonObject p, int installmentNo) {
        boolean loan = p.has("WithEmi");
        LocalDate start = LocalDate.parse(p.get(loan ? "OpeningDate" : "ODate").getAsString(), DATE);
        int periods = loan ? installmentNo : installmentNo - 1;
        String unit = p.get(loan ? "DurationTypeName" : "InstName").getAsString();
        return unit.equals("Daily") ? start.plusDays(periods) : start.plusMonths(periods);
    }

    private int total(JsonObject p) {
        return p.get(p.has("WithEmi") ? "PlanDuration" : "PDuration").getAsInt();
    }

    private int paid(JsonObject p) {
        return p.get("Paid").getAsInt();
    }

    private double installment(JsonObject p) {
        return p.get(p.has("WithEmi") ? "EMI" : "InstallmentAmount").getAsDouble();
    }

    // A policy or loan by its id, when it is of the plan type given (-1: any)
    private JsonObject product(int id, int planTypeId) {
        for (String list : new String[]{"Policies", "Loans"}) {
            for (JsonElement e : data.getAsJsonArray(list)) {
                JsonObject p = e.getAsJsonObject();
                int type = p.has("PlanTypeId") ? p.get("PlanTypeId").getAsInt() : 6;
                if (p.get("Id").getAsInt() == id && (planTypeId == -1 || type == planTypeId)) {
                    return p;
                }
            }
        }
        return null;
    }

    private JsonObject member(int id) {
        return named("Members", id);
    }

    private JsonObject named(String list, int id) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("Id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // --- plumbing ---

    // The app sends dd-MMM-yyyy, or d-MMMM-yyyy from its date picker; both parse here
    private static LocalDate date(String text) {
        SimpleDateFormat format = new SimpleDateFormat("d-MMM-yyyy", Locale.ENGLISH);
        format.setLenient(false);
        try {
            return format.parse(text).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    private static int integer(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return -1;
        }
    }

    private static double amount(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return -1;
        }
    }

    private static JsonObject copy(JsonObject from, String... keys) {
        JsonObject to = new JsonObject();
        for (String key : keys) {
            to.add(key, from.get(key));
        }
        return to;
    }

    private static JsonElement json(String text) {
        return new JsonPrimitive(text);
    }

    private static JsonArray array(JsonObject row) {
        JsonArray rows = new JsonArray();
        rows.add(row);
        return rows;
    }

    private static JsonObject table(JsonArray rows) {
        JsonObject table = new JsonObject();
        table.add("Table", rows.deepCopy());
        return table;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

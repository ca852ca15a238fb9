// Stand-in for Google's ClientLogin and spreadsheet feeds, which can't be reached here.
// Arguments: PORT FOLDER EMAIL PASSWORD; only that account signs in. FOLDER holds a folder a
// spreadsheet, titled by its name, and each of those a CSV file a worksheet (in name order),
// whose first row names the columns. The feeds are built from the folder on each request.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;

public class SpreadsheetServer {

  static File folder;
  static String email, password, token = "token" + System.nanoTime();

  public static void main(String[] args) throws IOException {
    folder = new File(args[1]);
    email = "Email=" + URLEncoder.encode(args[2], StandardCharsets.UTF_8);
    password = "Passwd=" + URLEncoder.encode(args[3], StandardCharsets.UTF_8);
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
    server.createContext("/", SpreadsheetServer::answer);
    server.start();
  }

  static void answer(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    if (path.equals("/accounts/ClientLogin")) {
      List<String> form = Arrays.asList(new String(ex.getRequestBody().readAllBytes()).split("&"));
      // Only Email and Passwd are checked here, and the accountType, service and source fields
      // that Google's ClientLogin also reads are ignored; a success returns only the Auth line,
      // where Google's also returned SID and LSID.
      boolean known = form.contains(email) && form.contains(password);
      send(ex, known ? 200 : 403, "text/plain", known ? "Auth=" + token + "\n" : "Error=BadAuthentication\n");
    } else if (!("GoogleLogin auth=" + token).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
      ex.getResponseHeaders().add("WWW-Authenticate", "GoogleLogin realm=\"stand-in\", service=\"wise\"");
      send(ex, 401, "text/plain", "Token invalid");
    } else {
      try {
        feed(ex, path);
      } catch (IndexOutOfBoundsException e) {
        send(ex, 404, "text/plain", "Not found");
      }
    }
  }

  // The keys in the feeds' addresses are the places of the folders and files in name order.
  static void feed(HttpExchange ex, String path) throws IOException {
    String[] part = path.split("/");
    String feeds = "http://" + ex.getRequestHeaders().getFirst("Host") + "/feeds/";
    StringBuilder atom = new StringBuilder();
    if (path.equals("/feeds/spreadsheets/private/full")) {
      File[] spreadsheets = sorted(folder);
      for (int i = 0; i < spreadsheets.length; i++) {
        entry(atom, spreadsheets[i].getName(), feeds + "worksheets/" + i + "/private/full");
      }
    } else if (path.matches("/feeds/worksheets/\\d+/private/full")) {
      File[] worksheets = worksheets(part[3]);
      for (int j = 0; j < worksheets.length; j++) {
        entry(atom, worksheets[j].getName().replace(".csv", ""), feeds + "list/" + part[3] + "/" + j + "/private/full");
      }
    } else if (path.matches("/feeds/list/\\d+/\\d+/private/full")) {
      rows(atom, worksheets(part[3])[Integer.parseInt(part[4])]);
    } else {
      throw new IndexOutOfBoundsException("No feed at " + path);
    }
    send(ex, 200, "application/atom+xml; charset=UTF-8", "<feed xmlns=\"http://www.w3.org/2005/Atom\""
        + " xmlns:gsx=\"http://schemas.google.com/spreadsheets/2006/extended\">" + atom + "</feed>");
  }

  static File[] sorted(File dir) {
    File[] files = dir.listFiles();
    Arrays.sort(files);
    return files;
  }

  static File[] worksheets(String spreadsheet) {
    return sorted(sorted(folder)[Integer.parseInt(spreadsheet)]);
  }

  static void entry(StringBuilder atom, String title, String src) {
    // Entries here carry only a title and a content link, while Google's feeds also give each
    // entry an id, an updated time and links.
    atom.append("<entry><title>" + escape(title) + "</title><content src=\"" + src + "\"/></entry>");
  }

  static void rows(StringBuilder atom, File csv) throws IOException {
    try (FileReader in = new FileReader(csv, StandardCharsets.UTF_8)) {
      List<CSVRecord> records = CSVFormat.DEFAULT.parse(in).getRecords();
      for (CSVRecord row : records.subList(1, records.size())) {
        atom.append("<entry>");
        for (int c = 0; c < row.size(); c++) {
          String key = "gsx:" + records.get(0).get(c).toLowerCase().replaceAll("[^a-z0-9]", "");
          if (!row.get(c).isEmpty()) {
            atom.append("<" + key + ">" + escape(row.get(c)) + "</" + key + ">");
          }
        }
        atom.append("</entry>");
      }
    }
  }

  static String escape(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;");
  }

  static void send(HttpExchange ex, int status, String type, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().add("Content-Type", type);
    ex.sendResponseHeaders(status, bytes.length);
    ex.getResponseBody().write(bytes);
    ex.close();
  }
}

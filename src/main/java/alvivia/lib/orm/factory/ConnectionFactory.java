package alvivia.lib.orm.factory;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class ConnectionFactory {
  private static final Map<String, Connection> connections = new HashMap<>();

  /**
   * Keeps one JDBC connection per url, as prepared statements never close theirs. A connection
   * that was closed (executeUpdate(String) closes it) is opened again.
   */
  public static synchronized Connection getConnection(String url) throws SQLException {
    Connection conn = connections.get(url);
    if(conn == null || conn.isClosed()) {
      conn = DriverManager.getConnection(url);
      connections.put(url, conn);
    }
    return conn;
  }
}

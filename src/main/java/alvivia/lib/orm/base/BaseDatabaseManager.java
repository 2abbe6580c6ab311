/*
 * Runs SQL against one URL using connections from ConnectionFactory. Queries go through
 * executeAndMapQuery, which takes either a prepared statement or plain text and maps the rows with
 * a BaseMapper. Updates return the first generated key, or -1 when there is none. Errors are
 * printed rather than thrown, so callers see empty lists, null or -1 instead.
 */
package alvivia.lib.orm.base;

import alvivia.lib.orm.factory.ConnectionFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class BaseDatabaseManager {
  protected String url = "";
  
  /**
   * Seconds, applied only to plain-text statements; prepared statements from getPreparedStatement
   * do not get it.
   */
  protected int queryTimeOut = 30;
  
  protected BaseDatabaseManager(String url) {
    this.url = url;
  }
  
  protected BaseDatabaseManager(String url,int queryTimeOut) {
    this.url = url;
    this.queryTimeOut = queryTimeOut;
  }
  
  public <T> List<T> getResults(String q,BaseMapper<T> mapper) {
    return executeAndMapQuery(q,mapper);
  };
  
  public <T> T getSingleResult(String q,BaseMapper<T> mapper){
    // Any one mapped row, or null when the list is empty, including after a failure.
    return executeAndMapQuery(q,mapper).stream().findAny().orElse(null);
  }
  
  public <T> List<T> getResults(PreparedStatement ps,BaseMapper<T> mapper) {
    return executeAndMapQuery(ps,mapper);
  };
  
  public <T> T getSingleResult(PreparedStatement ps,BaseMapper<T> mapper){
    return executeAndMapQuery(ps,mapper).stream().findAny().orElse(null);
  }
  
  public long executeUpdate(String q) {
    try {
      Connection conn = ConnectionFactory.getConnection(url);
      Statement statement = conn.createStatement();
      statement.setQueryTimeout(queryTimeOut);
      int affectedRows = statement.executeUpdate(q, Statement.RETURN_GENERATED_KEYS);
      // Zero affected rows, or no key from the driver, gives -1.
      if(affectedRows > 0) {
        ResultSet generatedKeys = statement.getGeneratedKeys();
        if(generatedKeys.next()) {
          // read the key before closing, closing the statement closes its result sets
          long key = generatedKeys.getLong(1);
          statement.close();
          conn.close();
          return key;
        }
      }
      statement.close();
      conn.close();
    }catch (SQLException ex) {
      ex.printStackTrace();
    }
    return -1;
  }
  
  /**
   * The statement is closed on every path, so a prepared statement serves one execution only.
   */
  public long executeUpdate(PreparedStatement ps) {
    try {
      int affectedRows = ps.executeUpdate();
      if(affectedRows > 0) {
        ResultSet generatedKeys = ps.getGeneratedKeys();
        if(generatedKeys.next()) {
          long key = generatedKeys.getLong(1);
          ps.close();
          return key;
        }
      }
      ps.close();
    }catch (Exception ex) {
      ex.printStackTrace();
      try {
        if(ps != null) ps.close(); // a failed statement is closed too
      }catch (SQLException closeEx) {
        closeEx.printStackTrace();
      }
    }
    return -1;
  }
  
  /**
   * Returns null if getting the connection or preparing the statement fails. Generated keys are
   * asked for, as some drivers return them only then.
   */
  public PreparedStatement getPreparedStatement(String q) {
    try {
      return ConnectionFactory.getConnection(url).prepareStatement(q, Statement.RETURN_GENERATED_KEYS);
    }catch(SQLException e) {
      e.printStackTrace();
    }
    return null;
  }
  
  private <T> List<T> executeAndMapQuery(String q,BaseMapper<T> mapper) {
    return executeAndMapQuery(null,q,mapper);
  }
  
  private <T> List<T> executeAndMapQuery(PreparedStatement ps,BaseMapper<T> mapper) {
    return executeAndMapQuery(ps,null,mapper);
  }
  
  /**
   * ps takes precedence over q. A null ps, such as one from a failed prepare, falls to the text
   * branch with whatever q holds. If anything throws, the list returned is whatever was assigned
   * before the failure, empty if mapping never finished.
   */
  private <T> List<T> executeAndMapQuery(PreparedStatement ps,String q,BaseMapper<T> mapper) {
    List<T> instances = new ArrayList<>();
    ResultSet rs = null;
    try{
      if(ps != null) {
        rs = ps.executeQuery();
        instances = mapper.map(rs);
        ps.close();
      }else {
        Statement statement = ConnectionFactory.getConnection(url).createStatement();
        statement.setQueryTimeout(queryTimeOut);
        rs = statement.executeQuery(q);
        instances = mapper.map(rs);
        statement.close();
      }
      rs.close();
    }catch(Exception ex) {
      ex.printStackTrace();
    }
    return instances;
  }
}

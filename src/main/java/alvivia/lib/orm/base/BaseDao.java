/*
 * Generic DAO that builds SQL from the entity class's annotations and runs it through its own
 * BaseDatabaseManager. Rows are turned into objects by a BaseMapper obtained from MapperManager.
 * Each public find, findBy, findOne and delete overload funnels into a private method that takes
 * both an int id and a String id; an int of -1 means the String is bound instead. save and update
 * call processPreparedStatement twice: first to build the SQL text, then to bind values to the
 * statement prepared from that text.
 */
package alvivia.lib.orm.base;

import alvivia.lib.orm.annotation.Column;
import alvivia.lib.orm.annotation.GeneratedValue;
import alvivia.lib.orm.annotation.Id;
import alvivia.lib.orm.factory.MapperFactory;
import alvivia.lib.orm.manager.MapperManager;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.List;

public abstract class BaseDao<T> {
  /**
   * Supplies the table name and id column through BaseMapper, and the fields and getters read when
   * binding values.
   */
  protected final Class<T> typeParameterClass;
  
  protected BaseDatabaseManager databaseManager;
  
  protected BaseMapper<T> mapper;
  
  /**
   * Each DAO gets a new database manager for dbUrl; the mapper is looked up by mapperId together
   * with the entity class.
   */
  protected BaseDao(Class<T> t,String dbUrl,MapperFactory.Mapper mapperId) {
    typeParameterClass = t;
    this.databaseManager = new BaseDatabaseManager(dbUrl);
    mapper = MapperManager.getInstance().get(mapperId, t);
  }
  
  public T findOne(String id) {
    // The -1 sentinel is also why findOne(-1) binds the null string rather than the number -1.
    return findOne(-1, id);
  };
  
  public T findOne(int id) {
    return findOne(id,null);
  };
  
  private T findOne(int intId,String strId){
    PreparedStatement ps = getFindPreparedStatement(intId, strId,null,null,null,null);
    // Yields one mapped row, or null when nothing matches or the query fails.
    return databaseManager.getSingleResult(ps, mapper);
  }
  
  public List<T> find(String id) {
    return find(-1, id);
  };
  
  public List<T> find(int id) {
    return find(id,null);
  };
  
  private List<T> find(int intId,String strId){
    PreparedStatement ps = getFindPreparedStatement(intId, strId,null,null,null,null);
    return databaseManager.getResults(ps, mapper);
  }
  
  public List<T> findBy(String id,String columnName) {
    return findBy(-1,id,columnName,null,null,null);
  };
  
  public List<T> findBy(int id,String columnName) {
    return findBy(id,null,columnName,null,null,null);
  };
  
  private List<T> findBy(int intId,String strId,String columnName,String leftTableFk,String rightTableFk,String associativeTable) {
    PreparedStatement ps = null;
    // Without an associative table the id is matched against columnName directly. With one, the
    // join form is built from the three key names.
    if(columnName != null && associativeTable == null) {
      ps = getFindPreparedStatement(intId, strId,columnName,null,null,null);
    }else {
      ps = getFindPreparedStatement(intId, strId,columnName,leftTableFk,rightTableFk,associativeTable);
    }
    return databaseManager.getResults(ps, mapper);
  };
  
  public List<T> findBy(String id,String columnName,String leftTableFk,String rightTableFk,String associativeTable) {
    return findBy(-1,id,columnName,leftTableFk,rightTableFk,associativeTable);
  };
  
  public List<T> findBy(int id,String columnName,String leftTableFk,String rightTableFk,String associativeTable) {
    return findBy(id,null,columnName,leftTableFk,rightTableFk,associativeTable);
  };
  
  private PreparedStatement getFindPreparedStatement(int intId,String strId,
      String columnName,String leftTableFk,String rightTableFk,String associativeTable) {
    // Table and column names are concatenated into the text; only the id is a parameter. For
    // example, with associative table a_b, columnName id, rightTableFk b_id and leftTableFk a_id,
    // the query is SELECT * FROM <table> AS t INNER JOIN a_b lt ON t.id = lt.b_id WHERE lt.a_id =
    // ? . Without a join and without a columnName, the id column from BaseMapper is used.
    String q = "SELECT * FROM "+BaseMapper.getTableName(typeParameterClass)+" AS t "+
          (associativeTable != null ? "INNER JOIN "+associativeTable+
              " lt ON t."+columnName+" = lt."+rightTableFk+
              " WHERE lt."+leftTableFk :
              " WHERE "+(columnName != null ? columnName : BaseMapper.getId(typeParameterClass)))+
          " = ? ";
    PreparedStatement ps = databaseManager.getPreparedStatement(q);
    try {
      if(intId == -1) {
        ps.setString(1, strId);
      }else {
        ps.setInt(1, intId);
      }
    }catch(Exception e) { // also a null ps, when the statement could not be prepared
      e.printStackTrace();
    }
    return ps;
  }
  
  public List<T> findAll() {
    // No parameter, so the plain-text path of BaseDatabaseManager runs it.
    String q = "SELECT * FROM "+BaseMapper.getTableName(typeParameterClass);
    return databaseManager.getResults(q, mapper);
  };
  
  public void delete(String id) {
    delete(-1, id);
  };
  
  public void delete(int id) {
    delete(id,null);
  };
  
  private void delete(int intId,String strId){
    // Rows are matched on the id column named by BaseMapper; the return value of executeUpdate is
    // ignored here.
    String q = "DELETE FROM "+BaseMapper.getTableName(typeParameterClass) + " WHERE "
            +BaseMapper.getId(typeParameterClass) + " = ? ";
    PreparedStatement ps = databaseManager.getPreparedStatement(q);
    try {
      if(intId == -1) {
        ps.setString(1, strId);
      }else {
        ps.setInt(1, intId);
      }
      
    }catch(Exception e) { // also a null ps, when the statement could not be prepared
      e.printStackTrace();
    }
    databaseManager.executeUpdate(ps);
  }
  
  public long update(T inst) {
    // Built as, for example, " UPDATE t SET a = ?,b = ?  WHERE id = ? ". The column values are
    // bound first and the id last.
    String q = " UPDATE "+BaseMapper.getTableName(typeParameterClass) + " SET ";
    q = processPreparedStatement(q,null,inst,true);
    PreparedStatement ps = databaseManager.getPreparedStatement(q);
    processPreparedStatement(null,ps,inst,true); 
    // The first generated key, or -1 when the driver returns none or the update fails.
    long rowId = databaseManager.executeUpdate(ps);
    return rowId;
  }
  
  public long save(T inst) {
    // Columns marked GeneratedValue are left out so the database fills them. The returned key is
    // the generated one, or -1.
    String q = " INSERT INTO "+BaseMapper.getTableName(typeParameterClass);
    q = processPreparedStatement(q,null,inst,false);
    PreparedStatement ps = databaseManager.getPreparedStatement(q);
    processPreparedStatement(null,ps,inst,false); 
    long rowId = databaseManager.executeUpdate(ps);
    return rowId;
  }

  public void save(List<T> instances) {
    // Each instance runs as its own statement, and the generated keys are discarded.
    for(T inst : instances) {
      save(inst);
    }
  }
  
  /**
   * Works in two modes. With q set, it appends column text and returns the finished SQL. With q
   * null, it binds values into ps in that same field order and returns null. Both passes apply the
   * same rule about which columns to include, which keeps each value on its own placeholder.
   */
  private String processPreparedStatement(String q,PreparedStatement ps,T inst,boolean update) {
    Field idField = null;
    Method idMethod = null;
    int colPos = 1;
    Id idAnnotation = null;
    Column columnAnnotation = null;
    GeneratedValue generatedValueAnnotation = null;
    String qInsertColumns = "(";
    String qInsertValues = "(";
    Field[] fields = typeParameterClass.getDeclaredFields();
    for(Field f : fields) {
      Annotation[] annotations = f.getDeclaredAnnotations();
      Method m = null;
      idAnnotation = null;
      columnAnnotation = null;
      generatedValueAnnotation = null;
      try {
        // The getter name comes from the field name, so field price gives getPrice. If no such
        // public method exists, m stays null and the field's annotations are ignored.
        m = typeParameterClass.getMethod("get"+f.getName().substring(0, 1).toUpperCase()+f.getName().substring(1));
      }catch(Exception e) {
        
      }
      for (Annotation annotation : annotations) {
        if((annotation instanceof Column || annotation instanceof Id || annotation instanceof GeneratedValue) && m != null) {
          if(annotation instanceof Column) {
            columnAnnotation = (Column) annotation;
          } else if(annotation instanceof Id && update) {
            idAnnotation = (Id) annotation;                       
          } else if(annotation instanceof GeneratedValue) {
            generatedValueAnnotation = (GeneratedValue) annotation;
          }
        }
      }
      if(columnAnnotation != null) {
        if(q != null) {
          if(update) {
            q += columnAnnotation.name() + " = ?,";
          }else {
            // An INSERT column gets a placeholder only if it is not generated, matching the bind
            // pass.
            if(generatedValueAnnotation == null) {
              qInsertColumns += columnAnnotation.name() + " ,";
              qInsertValues += "? ,";
            }
          }
        }else {
          if(generatedValueAnnotation == null || update) { // UPDATE sets generated columns too
            setPreparedStatementColumnValue(ps,colPos,m,f,inst,columnAnnotation.dateFomat());
            colPos ++;
          }
        }
      }
      // If several fields carry Id, the last one in field order supplies the WHERE value.
      if(idAnnotation != null && update) {
        idField = f;
        idMethod = m;
      }
    }
    if( q != null) {
      if(update) {
        // Drops the trailing comma, so "a = ?,b = ?," becomes "a = ?,b = ?". The WHERE column
        // comes from BaseMapper, not from the Id field's Column.
        q = q.substring(0, q.length() -1);
        q += "  WHERE " + BaseMapper.getId(typeParameterClass) + 
            " = ? ";
      }else {
        // Each list loses its trailing comma, so "(a ,b ," and "(? ,? ," produce " INSERT INTO t(a
        // ,b ) VALUES (? ,? ) ".
        qInsertValues = qInsertValues.substring(0,qInsertValues.length()-1);
        qInsertColumns = qInsertColumns.substring(0,qInsertColumns.length()-1);
        q += qInsertColumns + ") VALUES " + qInsertValues + ") ";
      }
    }else if(update)
      setPreparedStatementColumnValue(ps,colPos,idMethod,idField,inst,null);
    return q;
  }
  
  protected void setPreparedStatementColumnValue(PreparedStatement ps,int colPos,
      Method m,Field f,T inst,String dateFormat) {
    try {
      // Only int, double, String, boolean and Date fields are bound; other types leave their
      // placeholder unset. Dates are sent as strings in the column's dateFomat pattern, a null
      // date as NULL.
      switch (f.getType().getName()) {
        case "int":
          ps.setInt(colPos, (int) m.invoke(inst));
          break;
        case "double":
          ps.setDouble(colPos, (double) m.invoke(inst));
          break;
        case "java.lang.String":
          ps.setString(colPos, (String) m.invoke(inst));
          break;
        case "boolean":
          ps.setBoolean(colPos, (boolean) m.invoke(inst));
          break;
        case "java.util.Date":
          Object date = m.invoke(inst);
          // A new formatter is built on each call from the Column annotation's pattern.
          ps.setString(colPos, date == null ? null : new SimpleDateFormat(dateFormat).format(date));
          break;
      }
    }catch(Exception e) {
      // A failing getter or bind is printed and swallowed, leaving that placeholder unset.
      e.printStackTrace();
    }
  }
}

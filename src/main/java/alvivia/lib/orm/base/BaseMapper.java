/*
 * Turns JDBC result rows into instances of the entity class by reflection, and renders entity
 * values back into SQL literals. map walks each row, pairs each declared setter with the declared
 * field whose name matches it case-insensitively, fills @Column fields from the row by the field's
 * Java type, then passes the same pairs to processRelationships, which fills relationship fields
 * through DAOs obtained from DaoManager. The visitedDaos list is per-instance state shared by
 * those nested DAO calls. Errors are printed and swallowed rather than thrown, so callers can get
 * partial lists or fields left at their defaults.
 */
package alvivia.lib.orm.base;

import alvivia.lib.orm.annotation.Column;
import alvivia.lib.orm.annotation.Id;
import alvivia.lib.orm.annotation.ManyToMany;
import alvivia.lib.orm.annotation.ManyToOne;
import alvivia.lib.orm.annotation.OneToMany;
import alvivia.lib.orm.annotation.Table;
import alvivia.lib.orm.manager.DaoManager;
import alvivia.util.extmethod.ExtLocator;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Subclasses pass the entity class; the entity needs a no-argument constructor and, for each
 * mapped field, a setter whose name is set plus the field name, compared case-insensitively.
 */
public abstract class BaseMapper<T> {
	
	protected final Class<T> typeParameterClass;
	/**
	 * Names of DAO classes whose relationship query is running. A name in this list is not queried
	 * again until that query returns, which stops cycles between related entities.
	 */
	protected List<String> visitedDaos;
	
	/**
	 * Compared with Class.getName() of fields and getter return types, where primitives appear by
	 * keyword and reference types fully qualified, so a boxed Integer or Double field matches none
	 * of these and is skipped.
	 */
	public static final String JAVA_STRING_TYPE = "java.lang.String";
	public static final String JAVA_INT_TYPE = "int";
	public static final String JAVA_DOUBLE_TYPE = "double";
	public static final String JAVA_BOOLEAN_TYPE = "boolean";
	public static final String JAVA_DATE_TYPE = "java.util.Date";
	
	protected BaseMapper(Class<T> typeParameterClass) {
		visitedDaos = new ArrayList<>();
		this.typeParameterClass = typeParameterClass;
	}

	/**
	 * Reads every remaining row of rs, one new instance per row. If anything in the row loop
	 * throws, the exception is printed and the list built so far is returned, so a failure on the
	 * third row yields two instances. The result set is not closed here.
	 */
	public List<T> map(ResultSet rs) {
		List<T> instances = new ArrayList<>();
		try {
			while (rs.next()) {
				var instance = getNewInstance();
				var methods = getSetMethods();
				List<Field> fields = Arrays.asList(typeParameterClass.getDeclaredFields());
				
				// Plain columns are filled before relationships because the relationship step
				// reads key getters that need this row's values.
				ExtLocator.getListExt()
					.forEach(methods, m -> ExtLocator.getListExt()
							.forEach(fields, f ->
					{
						// Example: method setUserName and field userName both lower to
						// setusername; a field named username would match too, since case is
						// ignored.
						if (m.getName().toLowerCase().equals("set" + f.getName().toLowerCase())) {
							for (var annotation : f.getDeclaredAnnotations()) {
								if (annotation instanceof Column) {
									var columnAnnotation = (Column) annotation;				
									// Only fields carrying @Column are read; the column name and
									// date pattern both come from the annotation.
									invokeSetMethod(m, f, instance, rs, columnAnnotation.name(), columnAnnotation.dateFomat());
								}
							}						
						}
					}));
				//RELATIONSHIP PROCESSING		
				processRelationships(methods, fields, instance);	
				instances.add(instance);
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();		
		}
		return instances;
	}
	
	/**
	 * Uses the same setter and field pairing as map; a field carrying several relationship
	 * annotations has each one processed in turn.
	 */
	protected void processRelationships(List<Method> methods, List<Field> fields, T instance) {
		ExtLocator.getListExt().forEach(methods, m -> ExtLocator.getListExt().forEach(fields, f -> {
			if (m.getName().toLowerCase().equals("set" + f.getName().toLowerCase())) {
				for (var annotation : f.getDeclaredAnnotations()) {
					if (annotation instanceof ManyToOne) {					
						processManyToOne(annotation, instance, m);
					} else if (annotation instanceof OneToMany) {					
						processOneToMany(annotation, instance, m);
					} else if (annotation instanceof ManyToMany) {
						processManyToMany(annotation, instance, m);
					}
				}						
			}
		}));
	}
	
	/**
	 * Loads the single related object named by this entity's key property: propFk names a property
	 * whose getter is get plus its capitalised name, e.g. customerId gives getCustomerId. Only int
	 * and String keys are handled; other key types leave the field unset.
	 */
	private void processManyToOne(Annotation annotation, T instance, Method m) {
		try {
			var manyToOneAnnotation = (ManyToOne) annotation;
			Class<?> daoClass = manyToOneAnnotation.daoClass();
			String propFk = manyToOneAnnotation.propFk();
			
			// The code treats a null result as the DAO class not being in visitedDaos; otherwise
			// the relationship is skipped and the field keeps its current value.
			var temp = ExtLocator.getListExt().getItemByPredicate(visitedDaos, dc -> dc.equals(daoClass.getName()));
			if (temp == null) {
				// The name stays in the list while the query runs, so a nested call on this same
				// mapper that reaches the same DAO class is skipped until the outer query returns.
				visitedDaos.add(daoClass.getName());
				Method fkGetMethod = typeParameterClass.getMethod(
						"get" + propFk.substring(0, 1).toUpperCase() + propFk.substring(1));
				
				BaseDao<?> dao = DaoManager.getInstance().get(daoClass);
				
				switch (fkGetMethod.getReturnType().getName()) {
				case JAVA_INT_TYPE: {
					m.invoke(instance, dao.findOne((int) fkGetMethod.invoke(instance)));
					break;
				}
				case JAVA_STRING_TYPE: {
					m.invoke(instance, dao.findOne((String) fkGetMethod.invoke(instance)));
					break;
				}
				default:
					break;
				}
				visitedDaos.remove(daoClass.getName());
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	private void processOneToMany(Annotation annotation, T instance, Method m) {
		try {
			var oneToManyAnnotation = (OneToMany) annotation;
			Class<?> daoClass = oneToManyAnnotation.daoClass();
			String childTableFk = oneToManyAnnotation.childTableFk();
			
			var temp = ExtLocator.getListExt().getItemByPredicate(visitedDaos, dc -> dc.equals(daoClass.getName()));
			if (temp == null) {
				visitedDaos.add(daoClass.getName());
				Method pkGetMethod = typeParameterClass.getMethod(
						"get" + getId(typeParameterClass).substring(0, 1).toUpperCase() 
						+ getId(typeParameterClass).substring(1));
				
				BaseDao<?> dao = DaoManager.getInstance().get(daoClass);
				
				switch (pkGetMethod.getReturnType().getName()) {
				case JAVA_INT_TYPE: {
					m.invoke(instance, dao.findBy((int)pkGetMethod.invoke(instance), childTableFk));
					break;
				}
				case JAVA_STRING_TYPE: {
					m.invoke(instance, dao.findBy((String)pkGetMethod.invoke(instance), childTableFk));
					break;
				}
				default:
					break;
				}
				visitedDaos.remove(daoClass.getName());
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Same id lookup as processOneToMany, but passes the right table key, both link columns and
	 * the associative table name from the annotation to the DAO's five-argument findBy.
	 */
	private void processManyToMany(Annotation annotation, T instance, Method m) {
		try {
			var manyToManyAnnotation = (ManyToMany) annotation;
			Class<?> daoClass = manyToManyAnnotation.daoClass();
			
			var temp = ExtLocator.getListExt().getItemByPredicate(visitedDaos, dc -> dc.equals(daoClass.getName()));
			if (temp == null) {
				visitedDaos.add(daoClass.getName());
				
				String rightTablePk = manyToManyAnnotation.rightTablePk();
				String leftTableFk = manyToManyAnnotation.leftTableFk();
				String rightTableFk = manyToManyAnnotation.rightTableFk();
				String associativeTable = manyToManyAnnotation.associativeTable();
				
				Method pkGetMethod = typeParameterClass.getMethod(
						"get" + getId(typeParameterClass).substring(0, 1).toUpperCase() 
						+ getId(typeParameterClass).substring(1));
				
				BaseDao<?> dao = DaoManager.getInstance().get(daoClass);
				
				switch (pkGetMethod.getReturnType().getName()) {
				case JAVA_INT_TYPE: {
					m.invoke(instance, dao.findBy((int)pkGetMethod.invoke(instance), rightTablePk, leftTableFk, rightTableFk, associativeTable));
					break;
				}
				case JAVA_STRING_TYPE: {
					m.invoke(instance, dao.findBy((String)pkGetMethod.invoke(instance), rightTablePk, leftTableFk, rightTableFk, associativeTable));
					break;
				}
				default:
					break;
				}
				visitedDaos.remove(daoClass.getName());
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the column with the JDBC getter matching the field type and passes the value to the
	 * setter. For int, double and boolean fields a SQL NULL arrives as 0, 0.0 or false, as JDBC
	 * defines. Any other field type is left unset, and a missing column or failing setter is
	 * printed and also leaves the field unset.
	 */
	protected void invokeSetMethod(Method m, Field f, T instance, ResultSet rs, String columnName, String dateFormat) {
		try {
			switch (f.getType().getName()) {
			case JAVA_INT_TYPE: {
				m.invoke(instance, rs.getInt(columnName));
				break;
			}
			case JAVA_DOUBLE_TYPE: {
				m.invoke(instance, rs.getDouble(columnName));
				break;
			}
			case JAVA_STRING_TYPE: {
				m.invoke(instance, rs.getString(columnName));
				break;
			}
			case JAVA_BOOLEAN_TYPE: {
				m.invoke(instance, rs.getBoolean(columnName));
				break;
			}
			case JAVA_DATE_TYPE: {
				// Date columns are read as text and must match dateFormat; a text that does not
				// parse is caught below and the field stays unset.
				m.invoke(instance, new SimpleDateFormat(dateFormat).parse(rs.getString(columnName)));
				break;
			}				
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Needs a no-argument constructor the caller can access; returns null when construction fails.
	 */
	protected T getNewInstance() {
		try {
			return typeParameterClass.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;	
	}
	
	/**
	 * Only methods declared on the entity class itself count, so inherited setters are not found;
	 * any method whose name starts with set is included, whatever its parameters.
	 */
	protected List<Method> getSetMethods() {
		return ExtLocator.getListExt().getItemsByPredicate(
				Arrays.asList(typeParameterClass.getDeclaredMethods()), m -> m.getName().startsWith("set"));
	}
	
	public static <S> String getTableName(Class<S> typeParameterClass) {
		for(var annotation : typeParameterClass.getAnnotations()) {
			if (annotation instanceof Table) {
				var tableAnnotation = (Table) annotation;
				return tableAnnotation.name();
			}
		}
		return "";
	}
	
	public static <S> String getId(Class<S> typeParameterClass) {
		boolean idFound = false;
		String idColumn = "";
		for(var f : typeParameterClass.getDeclaredFields()) {
			idColumn = ""; // only the @Column of the @Id field names the id
			for(var annotation : f.getDeclaredAnnotations()) {
				if (annotation instanceof Column) {
					var columnAnnotation = (Column) annotation;	
					if (idFound) {
						return columnAnnotation.name();
					}
					idColumn = columnAnnotation.name();				
				}
				if (annotation instanceof Id) {
					if (!idColumn.equals("")) {
						return idColumn;
					}
					
					idFound = true;
				}
			}
		}
		return "";
	}
	
	/**
	 * Renders the value as an SQL literal: numbers and booleans are bare, strings and dates are
	 * quoted. Example: it's becomes 'it''s'. A null value becomes NULL. On any failure "" is
	 * returned.
	 */
	protected String getColumnValue(Method m, Field f, T inst, String dateFormat) {
		String columnValue = "";
		try {
			// For primitive fields the boxed result is never null, so NULL only arises for
			// reference types such as String and Date; the getter is invoked again in each case
			// below.
			if (m.invoke(inst) == null) {
				return "NULL";
			}
			switch (f.getType().getName()) {
			case JAVA_INT_TYPE: {
				columnValue = String.valueOf(m.invoke(inst));
				break;
			}
			case JAVA_DOUBLE_TYPE: {
				columnValue = String.valueOf(m.invoke(inst));
				break;
			}
			case JAVA_STRING_TYPE: {
				// Single quotes are doubled so the value stays inside the SQL literal
				columnValue = "'" + String.valueOf(m.invoke(inst)).replace("'", "''") + "'";
				break;
			}
			case JAVA_BOOLEAN_TYPE: {
				columnValue = String.valueOf(m.invoke(inst));
				break;
			}
			case JAVA_DATE_TYPE: {
				columnValue += "'" + new SimpleDateFormat(dateFormat).format(m.invoke(inst)) + "'";
				break;
			}
			default:
				// Types outside the switch are written unquoted through String.valueOf.
				columnValue += String.valueOf(m.invoke(inst));
				break;
			}
		} catch (Exception e) {						
			e.printStackTrace();
		}
		return columnValue;
	}
	
	/**
	 * Renders an id like getColumnValue but covers only int and String; any other type, or a
	 * getter that throws, yields an empty string.
	 */
	protected String getIdValue(Method m, Field f, T inst) {
		String idValue = "";
		try {
			switch (f.getType().getName()) {
			case JAVA_INT_TYPE: {
				idValue = String.valueOf(m.invoke(inst));
				break;
			}			
			case JAVA_STRING_TYPE: {
				// Single quotes are doubled so the value stays inside the SQL literal
				idValue = "'" + String.valueOf(m.invoke(inst)).replace("'", "''") + "'";
				break;
			}					
			default:
				break;
			}
		} catch (Exception e) {						
			e.printStackTrace();
		}
		return idValue;
	}

}

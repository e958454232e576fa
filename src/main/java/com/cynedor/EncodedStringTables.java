package com.cynedor;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class EncodedStringTables extends DatabaseTable {

	private static String dbFileName;
	private static String[] createTableSql;
	private static String[] createIndexSql;
	private static String[] createViewSql;
	private static String[] createTriggerSql;
	private static String[] encodedStrings;
	private static String[] indexNames;
	private static String[] codeStrings;
	private static String[] auxiliarySql;
	private static String[] labelStrings;
	private static String[] delimiters;
	private static String[] repairSql;
	private static String[] extraValues;
	private static final String[] encodedPool;
	
	public EncodedStringTables() {
		super(AppConfig.getInstance().getDirectory() + dbFileName, 1,
			true, EncodedStringTables.encodedPool[1]);
		
		if ( needsInit()) {
			initSchema();
		}
		
	}
	
	public EncodedStringTables(String fileName) {
		super(fileName, 1, AppConfig.getInstance().getBoolean(EncodedStringTables.encodedPool[99], true), EncodedStringTables.encodedPool[1]);
		if ( !ColumnSpec.config.getBoolean(EncodedStringTables.encodedPool[99], true))
			setPath(ColumnSpec.config.getString(EncodedStringTables.encodedPool[100]));
		if ( needsInit()) {
			initSchema();
		}
		
	}

	private void initSchema() {
		if ( isReadOnly())
			return;
		try {
			java.sql.ResultSet tables = metaData.getTables(null,null, EncodedStringTables.encodedPool[1],null);
			if ( !tables.next()) {
				this.executeStatements( EncodedStringTables.createTableSql);
								this.executeStatements( EncodedStringTables.repairSql);
								this.executeStatements( EncodedStringTables.createIndexSql);
								this.executeStatements( EncodedStringTables.delimiters);
								this.executeStatements( EncodedStringTables.createViewSql);
								this.executeStatements( EncodedStringTables.createTriggerSql);
								this.executeStatements( EncodedStringTables.encodedStrings);
				this.executeStatements( EncodedStringTables.indexNames);
				this.executeStatements( EncodedStringTables.codeStrings);
				this.executeStatements( EncodedStringTables.auxiliarySql);
				this.executeStatements( EncodedStringTables.labelStrings);
								this.executeStatements( EncodedStringTables.extraValues);
			} else {
			
			java.sql.ResultSet rs = statement.executeQuery( EncodedStringTables.encodedPool[79]);
			if ( !rs.next() ) {
				this.executeStatements( EncodedStringTables.delimiters);
			}
			
			rs = statement.executeQuery( EncodedStringTables.encodedPool[68]);
			if ( !rs.next() ) {
				this.executeStatements( EncodedStringTables.encodedStrings);
				this.executeStatements( new String[] { EncodedStringTables.encodedPool[73] });
			}
			}
			
			File bibDir = new File( dataDirectory() + "." + ColumnSpec.config.getString( EncodedStringTables.encodedPool[27])
				+ ColumnSpec.config.getString( EncodedStringTables.encodedPool[76]));	
			if ( !bibDir.exists())
				bibDir.mkdir();
			
			tables = query( EncodedStringTables.encodedPool[75]);
			if ( countRows( tables) == 0) {
				Log.logger.debug( EncodedStringTables.encodedPool[72]);
				
				tables = query( EncodedStringTables.encodedPool[77]);
				tables.next();
				long decode_id = tables.getLong(1);
				tables.close();	
				
				tables = query( EncodedStringTables.encodedPool[74]);
				tables.next();
				long decode_data_type = tables.getLong(1);
				tables.close();	
				
				tables = query( EncodedStringTables.encodedPool[71]);
				tables.next();
				long manufacturer = tables.getLong(1);
				tables.close();	
				
				tables = query( EncodedStringTables.encodedPool[69]);
				tables.next();
				long model = tables.getLong(1);
				tables.close();	
				
				tables = query( EncodedStringTables.encodedPool[81]);
				tables.next();
				long x_dimension = tables.getLong(1);
				tables.close();	
				
				tables = query( EncodedStringTables.encodedPool[78]);
				tables.next();
				long y_dimension = tables.getLong(1);
				tables.close();	
				
				tables = query( EncodedStringTables.encodedPool[80]);
				tables.next();
				long x_resolution = tables.getLong(1);
				tables.close();	
				
				setFieldValueSql( EncodedStringTables.encodedPool[70]
					+ ( decode_id+1) + "," + (decode_data_type+1) + "," + (manufacturer+1) + "," + (model+1) + "," 
					+ (x_dimension+1) + "," + (y_dimension+1) + "," + (x_resolution+1) + ")");
			}
		} catch (SQLException e) {
			Log.logger.debug(e,e);
		}
	}
	
	public java.sql.Date getLatestDate() {
		java.sql.ResultSet rs = null;
		String q = EncodedStringTables.encodedPool[64];
		try {
			this.query(q);
			rs = this.statement.getResultSet();
			rs.next();
			if ( countRows( rs) > 0) {
				long time = rs.getLong(1);
				java.sql.Date date = new java.sql.Date(time);
				return date;
			}
	
		} catch (SQLException e) {
			try {
				this.executeStatements( repairSql);
				this.query(q);
				rs = this.statement.getResultSet();
				rs.next();
				if ( countRows( rs) > 0) {
					long time = rs.getLong(1);
					java.sql.Date date = new java.sql.Date(time);
					return date;
				}
		
			} catch (SQLException e1) {
				Log.logger.debug( EncodedStringTables.encodedPool[63]);
				Log.logger.debug(e1,e1);
			}
		} 
		return null;
	}
	
	public int getSchemaVersion() {
		return 1;
	}
	
	public String[][] searchPages( Vector criteria, int[] CATEGORY) {
		String query = null;
		SearchCriterion sc;
		boolean filterByFiles = false;
		boolean takeOut = false;
		
		if ( criteria.size() == 1) {
			sc = (SearchCriterion) criteria.elementAt(0);
			if ( sc.value.trim().equals("*")) {
			if ( ColumnSpec.config.getBoolean( EncodedStringTables.encodedPool[17], true)) 				query = EncodedStringTables.encodedPool[25];
			else
				query = EncodedStringTables.encodedPool[12];
			}
		}
		
		if ( query == null) {
			if ( ColumnSpec.config.getBoolean( EncodedStringTables.encodedPool[17], true)) 				query = EncodedStringTables.encodedPool[13];
			else
				query = EncodedStringTables.encodedPool[14];
			String value = null;
			for ( int ii=0; ii<criteria.size();ii++) {
				sc = (SearchCriterion) criteria.elementAt(ii);
				value = ColumnSpec.formatValue( sc.value);
				if ( value == null) 							return null;

				if ( ii > 0) 					query += EncodedStringTables.encodedPool[35];
				
				if ( sc.columns[0].equals( EncodedStringTables.encodedPool[29])) {
					if ( value.equals("0"))
					query = EncodedStringTables.encodedPool[24];
					else if ( value.equals("1")) {
			SimpleDateFormat sf = new SimpleDateFormat( ColumnSpec.config.getString( EncodedStringTables.encodedPool[10]));
			java.sql.Date now = new java.sql.Date(System.currentTimeMillis());
			String eq = sf.format( now);
		query = EncodedStringTables.encodedPool[9]
						+ eq
			+ EncodedStringTables.encodedPool[16]

						+ EncodedStringTables.encodedPool[18]
						+ eq
			+ EncodedStringTables.encodedPool[16]

						+ EncodedStringTables.encodedPool[8]
						+ eq
			+ EncodedStringTables.encodedPool[16]

						+ EncodedStringTables.encodedPool[33]
						+ eq
			+ EncodedStringTables.encodedPool[16]

						+ EncodedStringTables.encodedPool[5]
						+ eq
			+ EncodedStringTables.encodedPool[16]

						+ EncodedStringTables.encodedPool[34]
						+ eq
			+ EncodedStringTables.encodedPool[16]

						+ EncodedStringTables.encodedPool[11]
						+ eq
			+ EncodedStringTables.encodedPool[16]

						+ EncodedStringTables.encodedPool[36]
						+ eq
			+ EncodedStringTables.encodedPool[16]

						+ EncodedStringTables.encodedPool[19]
						+ eq
			+ EncodedStringTables.encodedPool[16]

						+ EncodedStringTables.encodedPool[15]
						+ eq
						+ EncodedStringTables.encodedPool[30]
			+ EncodedStringTables.encodedPool[26];
					}
				} else {
			// comma-separated list of values
			if ( sc.operator.equals(EncodedStringTables.encodedPool[32])) {
				boolean first = true;
				String subvalue = sc.value;
				while ( !subvalue.equals("")) {
					int index = subvalue.indexOf(",");
					String subvalue2;
					if ( index != -1) {
						subvalue2 = subvalue.substring( 0, index).trim();
						subvalue = subvalue.substring( index+1);
					} else {
						subvalue2 = subvalue;
						subvalue = "";
					}
					
					// subvalue2 is one of the list elements
					
					if ( !first) {
											query += EncodedStringTables.encodedPool[23];
					}
					
					first = false;
					
					query += "(" + sc.columns[0] + EncodedStringTables.encodedPool[37] + ColumnSpec.formatValue( subvalue2) + EncodedStringTables.encodedPool[21];
					
				}
				continue;
			}
			
			if ( sc.operator.equals(EncodedStringTables.encodedPool[4])) {
			filterByFiles = true;
			takeOut = sc.value.equals("Y")?true:false;
		query += EncodedStringTables.encodedPool[38];
							continue;
				}
				query += EncodedStringTables.encodedPool[20];
					for ( int jj=0; jj<sc.columns.length;jj++) {
							if ( jj != 0) 					query += EncodedStringTables.encodedPool[22];
					
					if ( sc.columns[jj].startsWith("(")) {
			query += sc.columns[jj];
					continue;
					}
					
					query += "(" + sc.columns[jj];
					
					if ( value.indexOf("*") != -1 || value.indexOf("%") != -1) {
			int index = 0;
			while ( (index=value.indexOf("*")) != -1) {
				value = value.substring( 0, index) + "%" + value.substring( index+1);
			}
					} else if ( sc.partialMatch && !TextUtil.isBlank( value)) {
			value = "%" + value + "%";
					}
					
					// only STRING IS WILDCARDED
					if ( value.indexOf("%") != -1) {
			query += EncodedStringTables.encodedPool[7];
						query += value;
			query += "'";
					}  else if ( TextUtil.isBlank( value)) {
			query += " " + sc.operator + EncodedStringTables.encodedPool[31];
					} else {
			query += " " + sc.operator + EncodedStringTables.encodedPool[6];
						query += value;
			query += "'";
					}
					query += ")";
				}
				
				query += EncodedStringTables.encodedPool[26];
			}
		}
		}
		
				String sql = joinColumnNames( CATEGORY);
		if ( sql != null) {
			query += EncodedStringTables.encodedPool[28] + sql;
		}
		
		try {
			resultSet = query( query);
			resultSet.next();
			String[][] results = readRows( resultSet);
			if ( results == null || !filterByFiles) return results;
			
			// collect the rows that have a matching file in the data directory
			Vector v = new Vector();
			String[] bibFiles = FileList.list(dataDirectory() + "." + ColumnSpec.config.getString( EncodedStringTables.encodedPool[27]));
			for ( int ii=0; ii<results.length;ii++) {
				String key = results[ii][20] + ".";
				for ( int jj=0; jj<bibFiles.length;jj++) {
					if ( bibFiles[jj].startsWith( key)) {
									v.addElement( new Integer( ii));
									break;
					}
				}
			}
			
			String out[][] = null;
			if ( takeOut) {
				if ( v.size() == 0) return null;
				out = new String[v.size()][];
			} else {
				if ( v.size() == results.length) return null;
				out = new String[results.length - v.size()][];
			}
			int index = 0;
			for ( int ii=0; ii<results.length;ii++) {
				if ( v.contains( new Integer(ii))) {
				if ( takeOut) {
					// extract these rows out
					out[index] = results[ii];
					index++;
				}
				} else if ( !takeOut) {
					out[index] = results[ii];
					index++;
				}
			}
			return out;
			
		} catch (SQLException e) {
			Log.logger.debug(e,e);
		} catch (IOException e) {
			Log.logger.debug(e,e);
		}
		return null;
	}
	
	public int countMatching( String column, String value, String operator, int[] CATEGORY) {
		int size = 0;
		
		value = ColumnSpec.formatValue( value);
		String statement = EncodedStringTables.encodedPool[44];
		if ( operator.equals(EncodedStringTables.encodedPool[32])) {
			boolean first = true;
			String subvalue = value;
			while ( !subvalue.equals("")) {
				int index = subvalue.indexOf(",");
				String subvalue2;
				if ( index != -1) {
					subvalue2 = subvalue.substring( 0, index).trim();
					subvalue = subvalue.substring( index+1);
				} else {
					subvalue2 = subvalue;
					subvalue = "";
				}
				
				// subvalue2 is one of the list elements
				
				if ( !first) {
					statement += EncodedStringTables.encodedPool[23];
				}
				
				first = false;
				
				statement += "(" + column + EncodedStringTables.encodedPool[37] + ColumnSpec.formatValue( subvalue2) + EncodedStringTables.encodedPool[21];
				
			}
		} else {
			statement += column;
			
			int index = 0;
			while ( (index=value.indexOf("*")) != -1) {
				value = value.substring( 0, index) + "%" + value.substring( index+1);
			}
			
			// only STRING IS WILDCARDED
			if ( value.indexOf("%") != -1) {
				statement += EncodedStringTables.encodedPool[7];
				statement += value;
				statement += "'";
			} else {
				statement += " " + operator + EncodedStringTables.encodedPool[6];
				statement += value;
				statement += "'";
			}
			
			statement += ")";
			
		}		
		
		// addCategory
		String sql = joinColumnNames( CATEGORY);
		if ( sql != null) 			statement += EncodedStringTables.encodedPool[28] + sql;
		
		
		try {
			resultSet = query( statement);
			size = countRows( resultSet);
		} catch (SQLException e) {
			Log.logger.debug(e,e);
		}

		if ( size > 0 ) {
			// move to first row
			try {
				resultSet.next();
			} catch (SQLException e) {
				Log.logger.debug(e,e);
			}
		}
		return size;
	}
	
	public int countEquals(String column, String value, int[] CATEGORY) {
		return countMatching( column, value, "=", CATEGORY);
	}
	
	public String findFirstValue( String value) {
		value = UrlUtil.normalize( value);
		if ( countEquals( EncodedStringTables.encodedPool[0], value, null) != 0
			|| countEquals( EncodedStringTables.encodedPool[89], value, null) != 0 ){
			String[][] rows = this.getRows();
			return rows[0][0];
		}
		return null;
	}
	
	public String[] findAllValues( String value) {
		value = UrlUtil.normalize( value);
		int matches = countEquals( EncodedStringTables.encodedPool[0], value, null);
		if ( matches == 0) return null;
		String[][] rows = this.getRows();
		String[] values = new String[matches];
		for ( int ii=0; ii<matches;ii++) 			values[ii] = rows[ii][20];
		return values;
	}
	
	public int getRowCount() {	
		String query = EncodedStringTables.encodedPool[67];
		try {
			statement.executeQuery(query);
			java.sql.ResultSet rs = statement.getResultSet();
			rs.next();
			int rowCount = rs.getInt(1);
			rs.close();
			return rowCount;
		} catch (SQLException e) {
						Log.logger.debug(e,e);
		}
		return 0;
	}
	
	public boolean hasName(String name) {
		String query = EncodedStringTables.encodedPool[62];
		if ( name == null) return false;
		query += name + EncodedStringTables.encodedPool[30];
		
		try {
			this.query( query);
			int num = countRows( this.statement.getResultSet());
			if ( num > 0) return true;
		} catch (SQLException e) {
					Log.logger.debug(e,e);
		}
		
		return false;
	}
	
	public boolean hasKey(String key) {
		String query = EncodedStringTables.encodedPool[59];
		if ( key == null) return false;
		query += key + EncodedStringTables.encodedPool[30];
		
		try {
			this.query( query);
			int num = countRows( this.statement.getResultSet());
			if ( num > 0) return true;
		} catch (SQLException e) {
					Log.logger.debug(e,e);
		}
		
		return false;
		
	}
	
	public boolean existsByNameAndId( String name, long id) {
		String query = EncodedStringTables.encodedPool[62];
		if ( name == null) return false;
		query += name + "'" + EncodedStringTables.encodedPool[61] + id + ")";
		
		try {
			this.query( query);
			int num = countRows( this.statement.getResultSet());
			if ( num > 0) return true;
		} catch (SQLException e) {
					Log.logger.debug(e,e);
		}
		
		return false;
		
	}
	
	public long insertRecord( String[] values) {
		long id = this.nextSequence( EncodedStringTables.encodedPool[1]);
		
		if ( !ColumnSpec.config.isEnabled( EncodedStringTables.encodedPool[107])) {
			// check existence of key
			if ( hasName(values[2])) 				return -1;
		}
		
		String query = EncodedStringTables.encodedPool[106];
		String values2 = EncodedStringTables.encodedPool[105];
		
		for ( int ii=0; ii<59;ii++) {
			query += getColumnName(ii) + ",";
			switch ( ii) {
		case 20:
					values2 += id + ",";
					break;
		case 18:
					values2 += "'" + (new java.sql.Date(new Date().getTime())).toString() + EncodedStringTables.encodedPool[103];
					break;
			default:
					String value = values[ii];
				
					String tmp = null;
					int size = getColumnSize(ii);
					if ( size != -1 && value != null) {
						if ( value.length() > size) {
							value = value.substring(0,size);
							Log.logger.debug( EncodedStringTables.encodedPool[108] + getColumnName(ii) + EncodedStringTables.encodedPool[104] + getColumnSize(ii));
						}
						tmp = ColumnSpec.formatValue( value);
					}
				values2 +=  ColumnSpec.toSqlLiteral( tmp) + ","; break;
			}
			
		}	// for
		
		query = query.substring( 0, query.length() - 1) + ")";
		values2 = values2.substring( 0,values2.length()-1) + ")";
		String sql = query + values2;
		try {
			this.setFieldValueSql( sql);
			return id;
		} catch (SQLException e) {
						Log.logger.debug(e,e);
			return -1;
		}
		
	}
	
	/**
	 * update all values except columns 18 and 20 (the id)
	 */
	public boolean updateRecord( String values[]) {
		
		String sql = EncodedStringTables.encodedPool[83];
		
		for ( int ii=0; ii<59;ii++) {
			switch ( ii) {
			case 18:
			case 20:
				break;
			default:
				sql += getColumnName(ii);
				if ( ii == 2) {
					sql += EncodedStringTables.encodedPool[84] + ColumnSpec.toSqlLiteral(UrlUtil.normalize(values[ii])) + ",";
				} else {
					sql += EncodedStringTables.encodedPool[84];
									String value = values[ii];
				
					String tmp = null;
					int size = getColumnSize(ii);
					if ( size != -1 && value != null) {
						if ( value.length() > size) {
							value = value.substring(0,size);
							Log.logger.debug( EncodedStringTables.encodedPool[82]);
						}
						tmp = ColumnSpec.formatValue( value);
					}
					sql += ColumnSpec.toSqlLiteral( tmp) + ",";
				}
				break;
			}
		}
		
		sql = sql.substring( 0, sql.length() - 1);
		
		sql = sql + EncodedStringTables.encodedPool[85];
				sql = sql + ColumnSpec.toSqlLiteral( ColumnSpec.formatValue(values[20]));
		sql = sql + ")";

		try {
			this.setFieldValueSql( sql);
			return true;
		} catch (SQLException e) {
			Log.logger.debug(e,e);
			return false;
		}
	}

	public String getColumnName(int index) {
		return columnNames[index].toUpperCase();
	}

	/** the most characters a column takes, -1 for the id and date columns */
	public int getColumnSize(int index) {
		switch (index) {
		case 4:
		case 10:
		case 11:
		case 12:
		case 29:
		case 30:
			return 6;
		case 18:
		case 20:
			return -1;
		}
		return 256;
	}

	// return a DSV string of column names
	private String joinColumnNames(int[] columns) {
		String list = null;
		if (columns != null) {
			list = "";
			for (int i = 0; i < columns.length; i++) {
				if (i != 0)
					list += ",";
				list += getColumnName(columns[i]);
			}
		}
		return list;
	}

	public synchronized long nextSequence(String name) {
		try {
			ResultSet set = query(EncodedStringTables.encodedPool[86] + name + EncodedStringTables.encodedPool[87]);
			set.next();
			long id = set.getLong(1);
			setFieldValueSql(EncodedStringTables.encodedPool[88] + name + EncodedStringTables.encodedPool[84] + (id + 1));
			return id;
		} catch (SQLException e) {
			Log.logger.debug(e, e);
			return -1;
		}
	}

	/** the column names reported by the database, without the hidden ones */
	public String[] listNames() {
		ResultSet result = getColumns(EncodedStringTables.encodedPool[1]);
		Vector names = new Vector();
		try {
			while (result.next()) {
				String name = result.getString(4);
				if (!name.startsWith(EncodedStringTables.encodedPool[65]) && !name.startsWith(EncodedStringTables.encodedPool[66]))
					names.addElement(name);
			}
		} catch (SQLException e) {
			Log.logger.debug(e, e);
		}
		return (String[]) names.toArray(new String[names.size()]);
	}

	private static String[] columnNames;

	static {
		encodedPool = new String[109];
	}
}

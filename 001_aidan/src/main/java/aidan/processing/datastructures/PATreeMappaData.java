/*
 * Loads delimited text rows into string records and groups them into a labelled tree of
 * TreeMapNodeEx nodes for a treemap. Records are sorted by the chosen condition columns, and then
 * one pass groups adjacent records that share condition values. For each group it summarises the
 * order, size, colour, weight and x/y columns by the chosen Summarise method. The sort stores its
 * column list in currentColumnSort, which the records' compareTo reads, so sort must run before
 * records are compared. generateTreemapNodes calls sort itself and so reorders the shared record
 * list in place.
 */
package aidan.processing.datastructures;

import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jwo.treemaps.TreeMapNode;

import processing.core.PApplet;

public class PATreeMappaData {

	/**
	 * Says how a column is combined over a group. SUM, MAX and MIN are emitted as accumulated.
	 * AVERAGE divides by the record count. WEIGHTED_AVERAGE multiplies each value by the weight
	 * column and divides by the summed weights. DISCRETE only applies to colour and reuses a
	 * condition value as the group's label.
	 */
	public enum Summarise {DISCRETE, SUM, AVERAGE, WEIGHTED_AVERAGE, MAX, MIN};

	/**
	 * A row as raw strings. Its ordering depends on the enclosing object's currentColumnSort, so
	 * records are only comparable within the PATreeMappaData that holds them.
	 */
	public class TreeMappaDataRecord implements Comparable<TreeMappaDataRecord> {
		String[] values;
		public String getValue(int columnIndex) {
			return values[columnIndex];
		}

		public TreeMappaDataRecord(String[] values) {
			this.values = values;
		}
		public String[] getValues() {
			return values;
		}
		/**
		 * Compares column by column in currentColumnSort order and lets the first unequal column
		 * decide. The comparison is String order, so "10" sorts before "9". With no sort columns
		 * set, all records compare equal.
		 */
		@Override
		public int compareTo(TreeMappaDataRecord o) {
			if (currentColumnSort==null){
				return 0;
			}
			for (int i=0;i<currentColumnSort.length; i++){
				int compareValue = this.values[currentColumnSort[i]].compareTo(o.values[currentColumnSort[i]]);
				if (compareValue!=0){
					return compareValue;
				};	
			};
			return 0;
		}
	}
	/**
	 * Rows in the order they were read or added, until sort reorders this list in place.
	 */
	ArrayList<TreeMappaDataRecord> lines = new ArrayList<TreeMappaDataRecord>();
	/**
	 * Columns set by the last sort call and read by every compareTo.
	 */
	private int[] currentColumnSort = null;

	public PATreeMappaData() {

	}

	/**
	 * Reads one record per line. Lines starting with "#" are skipped, and a read error is printed
	 * and ends loading with the rows read so far.
	 */
	public PATreeMappaData(BufferedReader br){
		try {
			// The first line is read and dropped, because it is taken as a header.
			br.readLine();
			String l;
			while ((l = br.readLine()) != null){
				if (!l.startsWith("#")){
					String[] toks;
					// The delimiter is chosen per line: any tab makes the line tab-separated,
					// otherwise commas split it.
					if (l.contains("\t")){
						toks = l.split("\t");
					} else {
						toks = l.split(",");	
					};
					for (int i=0; i<toks.length; i++){
						toks[i] = toks[i].trim();
						toks[i] = toks[i].trim();
						// One surrounding pair of double quotes is stripped after trimming, so `
						// "abc" ` becomes abc.
						if (toks[i].startsWith("\"")&&toks[i].endsWith("\"")){
							toks[i] = toks[i].substring(1, toks[i].length()-1);
						};
						toks[i] = toks[i].trim();
					};
					addLine(toks);
				};
			}
		} catch (IOException e) {
			e.printStackTrace();
		};
	}

	public boolean isEmpty(){
		return lines.isEmpty();

	}

	public void addLine(String[] values) {
		lines.add(new TreeMappaDataRecord(values));
	}

	public void addLine(TreeMappaDataRecord record) {
		lines.add(record);
	}

	public void display() {
		for (TreeMappaDataRecord record: lines){
			for (String tok: record.values){
				System.out.print(tok+",");
			}
			System.out.println();
		};
	}

	/**
	 * Writes each record as its fields, each followed by a comma, one line per record, without a
	 * header line.
	 */
	public void writeToFile(){

		BufferedWriter bw;
		try {
			bw = new BufferedWriter(new PrintWriter("/Users/user/Desktop/temp_treemapData.csv"));

			for (TreeMappaDataRecord record: lines){
				for (String tok: record.values){
					bw.write(tok+",");
				}
				bw.write("\n");
			};
			bw.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the columns before sorting because compareTo reads them. Collections.sort is stable,
	 * so rows with equal keys keep their relative order.
	 */
	public void sort( int[] columnIndexes){
		this.currentColumnSort = columnIndexes;
		Collections.sort(lines);
	}


	/**
	 * Builds per-level arrays that give an order and size column only to the deepest level. For
	 * example, with three condition columns, orderColumnIndexes becomes {-1, -1,
	 * orderColumnIndex}. Higher levels then get order 1 and a null size.
	 */
	public TreeMapNodeEx generateTreemapNodes(int[] condColumnIndexes, int orderColumnIndex, Summarise orderSummaryMethod, int sizeColumnIndex, Summarise sizeSummaryMethod,
			HashMap<Integer,Summarise> colourColumnIndexes, int colourWeightIndex, int xColumnIndex, int yColumnIndex){
		// hack to allow only one order and size column to be used
		int depth = condColumnIndexes.length;
		int[] orderColumnIndexes = new int[depth];
		Arrays.fill(orderColumnIndexes, -1);
		orderColumnIndexes[depth - 1] = orderColumnIndex;
		
		Summarise[] orderSummaryMethods = new Summarise[depth];
		Arrays.fill(orderSummaryMethods, null);
		orderSummaryMethods[depth - 1] = orderSummaryMethod;
		
		int[] sizeColumnIndexes = new int[depth];
		Arrays.fill(sizeColumnIndexes, -1);
		sizeColumnIndexes[depth - 1] = sizeColumnIndex;
		
		Summarise[] sizeSummaryMethods = new Summarise[depth];
		Arrays.fill(sizeSummaryMethods, null);
		sizeSummaryMethods[depth - 1] = sizeSummaryMethod;
		
		return generateTreemapNodes(condColumnIndexes, orderColumnIndexes, orderSummaryMethods, sizeColumnIndexes, sizeSummaryMethods, colourColumnIndexes, colourWeightIndex, xColumnIndex, yColumnIndex);
	}


	/**
	 * Delegates with ignoreDummyNodes set to true, so rows with any condition value starting with
	 * "_" are left out.
	 */
	public TreeMapNodeEx generateTreemapNodes(
			int[] condColumnIndexes, int[] orderColumnIndexes, Summarise[] orderSummaryMethods
					, int[] sizeColumnIndexes, Summarise[] sizeSummaryMethods
					, HashMap<Integer,Summarise> colourColumnIndexes
					, int colourWeightIndex
					, int xColumnIndex, int yColumnIndex){
		return generateTreemapNodes(condColumnIndexes,  orderColumnIndexes, orderSummaryMethods
				, sizeColumnIndexes, sizeSummaryMethods, colourColumnIndexes, colourWeightIndex, xColumnIndex, yColumnIndex, true);
	}


	/**
	 * One pass over the sorted rows. Each level keeps accumulators for its current run. When a
	 * condition value at that level or above changes, the run is closed into a node and the
	 * accumulators are reset. Rows (x,p),(x,p),(x,q),(y,p) on two levels give node x with children
	 * p(2 rows) and q(1 row), then node y with child p.
	 */
	public TreeMapNodeEx generateTreemapNodes(
			int[] condColumnIndexes, int[] orderColumnIndexes, Summarise[] orderSummaryMethods
			, int[] sizeColumnIndexes, Summarise[] sizeSummaryMethods
			, HashMap<Integer,Summarise> colourColumnIndexes
			, int colourWeightIndex
			, int xColumnIndex, int yColumnIndex
			, boolean ignoreDummyNodes){
		int c=0;
		// we are seperating the dataset into hierachies. 
		// remember that the condition column indexes cannot be dynamically be reordered

		this.sort(condColumnIndexes);

		// Root's attribs gets every colour column as a key with a null value.
		TreeMapNodeEx rootNode = new TreeMapNodeEx("root", 1 , null, null) ;
		if (colourColumnIndexes!=null){
			HashMap<Integer, Object> hashMap = new HashMap<Integer, Object>();
			Iterator<Integer> it = colourColumnIndexes.keySet().iterator();
			while (it.hasNext()){
				hashMap.put(it.next(), null);
			}
			rootNode.attribs = hashMap;
		};

		// Accumulators are indexed by level, where 0 is the first condition column.
		int numLevels = condColumnIndexes.length;
		double[] sumWeights = new double[numLevels];
		double[] sumOrders = new double[numLevels];
		double[] sumSizes = new double[numLevels];
		double[] sumXs = new double[numLevels];
		double[] sumYs = new double[numLevels]; 
		HashMap<Integer, double[]> sumColours = new HashMap<Integer, double[]>();
		if (colourColumnIndexes!=null){
			Iterator<Integer> it = colourColumnIndexes.keySet().iterator();
			while (it.hasNext()){
				sumColours.put(it.next(), new double[numLevels]);
			};
		};
		int[] counts = new int[numLevels]; 		
		// prevCondValues holds the values of the open run at each level, and curCondValues holds
		// the current record's values.
		String[] prevCondValues = new String[numLevels]; 
		String[] curCondValues = new String[numLevels]; 
		// oldCondValues is a snapshot taken before prevCondValues changes, so a closed node keeps
		// the label of the run it ends.
		String[] oldCondValues = new String[numLevels]; 
		// Finished nodes at each level wait here until their parent one level up closes and takes
		// them as children.
		HashSet<TreeMapNode>[] treemapNodesToAdd = new HashSet[numLevels];
		for (int j=0;j<numLevels; j++){
			// MIN accumulators start at Float.MAX_VALUE so the first reading replaces the start
			// value.
			if ((sizeSummaryMethods[j]!=null)&&(sizeSummaryMethods[j].equals(Summarise.MIN))){
				sumSizes[j] = Float.MAX_VALUE;
			} else {
				sumSizes[j] = 0;
			};

			if (colourColumnIndexes!=null){
				Iterator<Integer> it = colourColumnIndexes.keySet().iterator();
				while (it.hasNext()){
					Integer k = it.next();
					Summarise summarise = colourColumnIndexes.get(k);
					if (summarise==Summarise.MIN){
						sumColours.get(k)[j]=Float.MAX_VALUE;
					} else {
						sumColours.get(k)[j]=0;
					}
				}
			};
			sumWeights[j] = 0; 
			if ((orderSummaryMethods[j]!=null)&&(orderSummaryMethods[j].equals(Summarise.MIN))){
				sumOrders[j] = Float.MAX_VALUE;
			} else {
				sumOrders[j] = 0;
			}
			counts[j]=0; 
			sumXs[j]=0;
			sumYs[j]=0;
			treemapNodesToAdd[j] = new HashSet<TreeMapNode>();
		}
		
		Iterator<TreeMappaDataRecord> it = lines.iterator();
		TreeMappaDataRecord curRecord = null;
		do {
			boolean useThisRecord = true;
			// After the last record, one more pass runs with every current value null. This
			// differs from every open run, so each level closes its final node and the loop then
			// ends.
			if (!it.hasNext()){
				curRecord = null;
				for (int j=0; j<condColumnIndexes.length; j++){
					curCondValues[j] = null;
				};
			} else {
				curRecord = it.next(); 

				// A skipped record is neither compared nor accumulated, so it does not split a
				// run.
				if (ignoreDummyNodes){
					for (int j=0; j<condColumnIndexes.length; j++){
						if ((curRecord.values[condColumnIndexes[j]]).startsWith("_")){
							useThisRecord = false;	
						}					
					};
				};

				if (useThisRecord){
					// check to see what depth this record equates to
					for (int j=0; j<condColumnIndexes.length; j++){
						curCondValues[j] = curRecord.values[condColumnIndexes[j]]; 
						// The first record used seeds the open runs, so it closes nothing.
						if (prevCondValues[j]==null){
							prevCondValues[j]=curCondValues[j];
						};
					};
				};
			}
			if (useThisRecord){
				// Deepest level first, so children are finished and waiting before their parent
				// closes and collects them.
				for (int i=numLevels-1;i>=0; i--){
					System.arraycopy(prevCondValues, 0, oldCondValues, 0, numLevels);
					boolean endOfRun = false;
					// A run at level i ends when the value at i or at any level above it changes.
					// Only a change at i itself moves prevCondValues[i], because if only a higher
					// level changes, the value at i already matches.
					for (int j=i; (j>=0)&&(!endOfRun) ;j--){
						// Nothing is pending while no record has been used.
						if ((prevCondValues[j]!=null)&&!(prevCondValues[j].equals(curCondValues[j]))){
							if (j==i){
								prevCondValues[j] = curCondValues[j];	
							}
							endOfRun = true;	
						}				
					};

					if (endOfRun){
						HashMap<Integer, Object>colours = new HashMap<Integer, Object>();
						if (colourColumnIndexes!=null){
							Iterator<Map.Entry<Integer,Summarise>> it1 = colourColumnIndexes.entrySet().iterator();
							while (it1.hasNext()){
								Map.Entry<Integer,Summarise> entry = it1.next();
								// Colour values are summarised like size. AVERAGE divides by the
								// record count and WEIGHTED_AVERAGE divides by the summed weights.
								if (entry.getValue().equals(Summarise.SUM)||(entry.getValue().equals(Summarise.MAX))||(entry.getValue().equals(Summarise.MIN))){
									colours.put(entry.getKey(), sumColours.get(entry.getKey())[i]);
								} else if (entry.getValue().equals(Summarise.AVERAGE)){
									colours.put(entry.getKey(), sumColours.get(entry.getKey())[i]/counts[i]);
								} else if (entry.getValue().equals(Summarise.WEIGHTED_AVERAGE)){
									colours.put(entry.getKey(), sumColours.get(entry.getKey())[i]/sumWeights[i]);
								} else if (entry.getValue().equals(Summarise.DISCRETE)){
									// see if the column is part of the conditions
									boolean found = false;
									// A DISCRETE colour column must be one of the condition
									// columns at this level or above. Its run value becomes the
									// colour, and otherwise no value is stored for it.
									for (int j=0;(j<=i)&&(!found); j++){
										if (condColumnIndexes[j]==entry.getKey()){
											found = true;
											colours.put(entry.getKey(), oldCondValues[j]);
										}
									}
								}									
							};
						};

						Float size = null;
						// A negative size index leaves the size null.
						if (sizeColumnIndexes[i]>=0){
							if (sizeSummaryMethods[i].equals(Summarise.MAX)||(sizeSummaryMethods[i].equals(Summarise.SUM))||(sizeSummaryMethods[i].equals(Summarise.MIN))){
								size = (float) sumSizes[i];
							} else if (sizeSummaryMethods[i].equals(Summarise.WEIGHTED_AVERAGE)) {
								size = (float) (sumSizes[i]/(sumWeights[i]));
							} else if (sizeSummaryMethods[i].equals(Summarise.AVERAGE)) {
								size = (float) (sumSizes[i]/(counts[i]));
							}
						};

						Float order = null;
						if (orderColumnIndexes[i]>=0){
							if (orderSummaryMethods[i].equals(Summarise.MAX)||(orderSummaryMethods[i].equals(Summarise.MIN))||(orderSummaryMethods[i].equals(Summarise.SUM))){
								order = (float) sumOrders[i];
							} else if (orderSummaryMethods[i].equals(Summarise.WEIGHTED_AVERAGE)) {
								order = (float) (sumOrders[i]/(sumWeights[i]));
							} else if (orderSummaryMethods[i].equals(Summarise.AVERAGE)) {
								order = (float) (sumOrders[i]/(counts[i]));
							}
						} else {
							order = 1f; // default order
						};

						// x and y are plain means over the run. They stay at 1 when their column
						// index is negative.
						float x = 1;
						if (xColumnIndex >=0){
							x = (float) (sumXs[i] / (counts[i]));
						};
						float y = 1;
						if (yColumnIndex >=0){
							y = (float) (sumYs[i] / (counts[i]));
						};

						// c numbers nodes in the order they close, children before parents, and is
						// passed as the colour value.
						TreeMapNodeEx treeMapNode = new TreeMapNodeEx(oldCondValues[i], order, size, (float) c, new Point2D.Float(x,y));
						c++;

						// The deepest level has no child set. Other levels take all pending
						// children and start a fresh set for the next run.
						if (i!=numLevels-1){
							// add all children
							Iterator<TreeMapNode> it1 = treemapNodesToAdd[i+1].iterator();
							while (it1.hasNext()){
								treeMapNode.add(it1.next());
							};
							treemapNodesToAdd[i+1] = new HashSet<TreeMapNode>();
						};

						if (colourColumnIndexes!=null){
							treeMapNode.attribs = colours;
						}

						treemapNodesToAdd[i].add(treeMapNode);

						// clear the summary variables (MIN accumulators start again at Float.MAX_VALUE)
						sumSizes[i] = (sizeSummaryMethods[i]==Summarise.MIN) ? Float.MAX_VALUE : 0;
						// Colour accumulators are reset the same way as size and order, to
						// Float.MAX_VALUE for MIN and 0 otherwise.
						Iterator<Integer> it1 = sumColours.keySet().iterator();
						while (it1.hasNext()){
							Integer k = it1.next();
							sumColours.get(k)[i] = (colourColumnIndexes.get(k)==Summarise.MIN) ? Float.MAX_VALUE : 0;
						}
						sumOrders[i] = (orderSummaryMethods[i]==Summarise.MIN) ? Float.MAX_VALUE : 0;
						sumXs[i]=0;
						sumYs[i]=0;
						counts[i]=0;
						sumWeights[i] = 0;
					};

					// then do the readings
					if (curRecord!=null){
						// The current record is added into level i after any close, so it starts
						// or extends the new run.
						if (sizeColumnIndexes[i]>=0){
							if (sizeSummaryMethods[i]==Summarise.MAX){
								sumSizes[i] = PApplet.max((float)sumSizes[i], Float.parseFloat(curRecord.values[sizeColumnIndexes[i]]));
							} else if (sizeSummaryMethods[i]==Summarise.MIN){
								sumSizes[i] = PApplet.min((float)sumSizes[i], Float.parseFloat(curRecord.values[sizeColumnIndexes[i]]));
							} else if (sizeSummaryMethods[i]==Summarise.WEIGHTED_AVERAGE){
								// Weighted averages read the weight from colourWeightIndex for
								// size, order and colour alike.
								sumSizes[i] += (Float.parseFloat(curRecord.values[sizeColumnIndexes[i]])*Float.parseFloat(curRecord.values[colourWeightIndex]));	
							} else {
								sumSizes[i] += Float.parseFloat(curRecord.values[sizeColumnIndexes[i]]);	
							};
						};

						if (colourColumnIndexes!=null){
							Iterator<Integer> it1 = sumColours.keySet().iterator();
							while (it1.hasNext()){
								int colourIdx = it1.next();
								Summarise colourCombine = colourColumnIndexes.get(colourIdx);
								if (colourCombine.equals(Summarise.MAX)){
									sumColours.get(colourIdx)[i] = PApplet.max((float) (sumColours.get(colourIdx)[i]), Float.parseFloat(curRecord.values[colourIdx]));
								} else if (colourCombine.equals(Summarise.MIN)){
									sumColours.get(colourIdx)[i] = PApplet.min((float) (sumColours.get(colourIdx)[i]), Float.parseFloat(curRecord.values[colourIdx]));
								} else if (colourCombine.equals(Summarise.WEIGHTED_AVERAGE)){
									sumColours.get(colourIdx)[i] += (Float.parseFloat(curRecord.values[colourIdx])*Float.parseFloat(curRecord.values[colourWeightIndex]));
								} else if (colourCombine.equals(Summarise.AVERAGE)||colourCombine.equals(Summarise.SUM)){
									sumColours.get(colourIdx)[i] += (Float.parseFloat(curRecord.values[colourIdx]));
								};
							}
						};

						if (orderColumnIndexes[i]>=0){
							if (orderSummaryMethods[i]==Summarise.MAX){
								sumOrders[i] = PApplet.max((float)sumOrders[i], Float.parseFloat(curRecord.values[orderColumnIndexes[i]]));
							} else if (orderSummaryMethods[i]==Summarise.MIN){
								sumOrders[i] = PApplet.min((float)sumOrders[i], Float.parseFloat(curRecord.values[orderColumnIndexes[i]]));
							} else if (orderSummaryMethods[i]==Summarise.WEIGHTED_AVERAGE){
								sumOrders[i] += (Float.parseFloat(curRecord.values[orderColumnIndexes[i]])*Float.parseFloat(curRecord.values[colourWeightIndex]));	
							} else {
								sumOrders[i] += Float.parseFloat(curRecord.values[orderColumnIndexes[i]]);	
							};
						};
						// The weight sum is only collected when a weight column is given, so
						// WEIGHTED_AVERAGE needs colourWeightIndex to be non-negative.
						if (colourWeightIndex>=0){
							sumWeights[i] += (Float.parseFloat(curRecord.values[colourWeightIndex]));
						}
						if (xColumnIndex>=0){
							sumXs[i] += Float.parseFloat(curRecord.values[xColumnIndex]);
						}
						if (yColumnIndex>=0){
							sumYs[i] += Float.parseFloat(curRecord.values[yColumnIndex]);
						}
						// The count of records in this level's open run, used by AVERAGE and the
						// x/y means.
						counts[i]++;
					}
				};
			}
		}while (curRecord!=null);

		// add the leafs to the root
		Iterator<TreeMapNode> it1 = treemapNodesToAdd[0].iterator();
		// Level-0 nodes left after the final pass become the root's children.
		while (it1.hasNext()){
			rootNode.add(it1.next());
		};

		rootNode.sortDescendants();
		return rootNode;
	}

	public List<TreeMappaDataRecord> getRecords(){
		return lines;
	}

	/**
	 * Returns records whose first conditions all match. Only min(condColumnIndexes.length,
	 * condValues.length) pairs are checked, so empty arrays match every record. The set keeps no
	 * order, and because records are compared by identity, equal rows stay separate entries.
	 */
	public Collection<TreeMappaDataRecord> getRecords(int[] condColumnIndexes, String[] condValues){
		Collection<TreeMappaDataRecord> returnList = new HashSet<TreeMappaDataRecord>(); 

		Iterator<TreeMappaDataRecord> it = lines.iterator();
		while (it.hasNext()) {
			int numLevels = Math.min(condColumnIndexes.length, condValues.length); 
			TreeMappaDataRecord record = it.next();
			boolean useRecord = true;
			for (int i=0;(i<numLevels)&&useRecord; i++){
				if (!(record.values[condColumnIndexes[i]].equals(condValues[i]))){
					useRecord = false;	
				}				
			}
			if (useRecord){
				returnList.add(record);
			}
		}
		return returnList;
	}

}

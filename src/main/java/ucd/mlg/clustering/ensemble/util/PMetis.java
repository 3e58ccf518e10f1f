package ucd.mlg.clustering.ensemble.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;

import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.HardClustering;
import ucd.mlg.clustering.capability.FixedKClusterer;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.matrix.MatrixUtils;
import ucd.mlg.matrix.PairwiseMatrix;
import ucd.mlg.util.FileUtils;

/**
 * Wrapper for the external PMETIS tool for graph clustering.
 * 
 */
public class PMetis implements FixedKClusterer {

	// --- class variables
	/** Default filename for the temporary graph file */
	static final String DEFAULT_FILENAME = "pmetis.graph";
	/** Location of PMETIS executable. */
	static final String PMETIS_LOCATION = "/opt/bin/pmetis";
	/** Multiplier used to cast float edge weights to integer values required by PMETIS */
	static final int MULT_FACTOR = 10000;

	// --- member variables
	/** Number of partitions to split the graph in. */
	protected int k;
	/** Underlying graph to partition */
	protected PairwiseMatrix G;

	
	// --- constructors
	
	public PMetis(PairwiseMatrix G, int k) {
		setAdjacencyMatrix(G);
		setK(k);
	}


	// --- methods
	
	public HardClustering findClusters(Dataset dataset)
			throws ClusteringException {
		
		int n = dataset.size();
		if(n != G.numRows())
			throw new ClusteringException(
					"Number of vertices in the graph does not correspond to " +
					"number of data objects: "+dataset.size()+"!="+G.numRows());

		// remove self-loops from the graph
		MatrixUtils.setDiagonal(G, 0.0);
		
		// When the system temporary directory does not exist, the graph file and PMETIS run fall
		// back to the working directory.
		File dirTmp = new File(System.getProperty("java.io.tmpdir"));
		if(!dirTmp.exists())
			dirTmp = new File(".");
		
		File fileOut = new File(dirTmp, DEFAULT_FILENAME);
		try {
			writeGraph(fileOut);
		} catch (IOException e) {
			throw new ClusteringException("Failed to write temporary graph file: "+e.toString());
		}
		// command format: pmetis graph parts

		// prepare command
		String[] cmd = { PMETIS_LOCATION, fileOut.getAbsolutePath(), String.valueOf(k) };	// absolute path not necessary when supplied dirTmp
		
		// load process
		try {
			// PMETIS writes its result next to the graph file as <graph>.part.<k>. A leftover file
			// from an earlier run is deleted first, so finding it afterwards means this run
			// produced it.
			File fileRes = new File(fileOut.getAbsoluteFile()+".part."+k);
			if(fileRes.exists() && !fileRes.delete())
				throw new ClusteringException("Could not write to results file: "+fileRes.getAbsolutePath());
			Process p = Runtime.getRuntime().exec(cmd, null, dirTmp);
			
			// Standard output is read and discarded so that the process is not blocked by a full pipe.
			BufferedReader stdOut = new BufferedReader(new InputStreamReader(p.getInputStream()));
			while(stdOut.readLine() != null)
				;
			
			// wait for process to finish
			p.waitFor();
			
			// The exit code is not read. A missing result file is the only failure signal, and
			// stderr is echoed before failing.
			if(!fileRes.exists()) {
				BufferedReader stdErr = new BufferedReader(
						new InputStreamReader(p.getErrorStream()));
				
				String s;
				while ((s = stdErr.readLine()) != null) {
					System.err.println(s);
				}
				stdErr.close();
				
				throw new ClusteringException("PMETIS partitioning procedure failed");
			}

			// read results file
			ArrayList<String> lines = FileUtils.readLines(fileRes, true);
			// The result holds one label per vertex, in vertex order, so line i gives the cluster
			// of object i.
			if(lines.size() != n)
				throw new ClusteringException(
						"Number of cluster labels does not correspond to " +
						"number of data objects: "+lines.size()+"!="+n);
			
			int[] membership = new int[n];
			int obIndex = 0;
			try {
				while(obIndex < n) {
					membership[obIndex] = Integer.parseInt(lines.get(obIndex));
					obIndex++;
				}					
			}
			catch(NumberFormatException e) {
				throw new ClusteringException(
						"Unable to parse PMETIS result file. Invalid value on line "+(obIndex+1));
			}
			

			return new HardClustering(dataset, k, membership);
		}
		catch (IOException e) {
			throw new ClusteringException("Failed to load PMETIS process: "+e.toString());
		}
		catch (InterruptedException e) {
			throw new ClusteringException("Failed to complete PMETIS process: "+e.toString());
		}
	}
	
	protected void writeGraph(File fileOut) throws IOException {
		PrintWriter out = new PrintWriter(new FileWriter(fileOut));
		
		int n = G.numRows();

		int iWeight;
		int edgeCount = 0;
		
		// count edges in the graph
		for(int row=0; row<n; row++) {
			// Each undirected edge is counted once from the upper triangle, while the adjacency
			// lists below list it from both ends. The two agree only when G is symmetric.
			for(int col=row+1; col <n; col++) {
				// Weights are scaled and truncated to integers, e.g. 0.25 becomes 2500. Anything
				// under 0.0001 becomes 0 and the edge is left out. Writing uses the same test, so
				// the header count matches the listed edges.
				iWeight = (int)(G.get(row, col)*MULT_FACTOR);
				if(iWeight > 0)
					edgeCount++;
			}
		}

		// The header holds the vertex count, the edge count and format flag 1, meaning a weight
		// follows each neighbour.
		out.printf("%d %d 1\n", n, edgeCount);

		for(int row=0; row<n; row++) {
			for(int col=0; col<n; col++) {
				if(row == col)
					continue;
				
				// Vertices are numbered from 1 in the graph file, hence col+1.
				iWeight = (int)(G.get(row, col)*MULT_FACTOR);
				if(iWeight > 0)
					out.printf("%d %d ", col+1, iWeight);
			}
			// Every vertex gets a line, even with no neighbours, because line position identifies
			// the vertex.
			out.println();
		}
		
		out.close();
	}

	
	// --- accessor methods

	/** @return Number of clusters in resulting partition */
	public int getK() {
		return k;
	}

	/** Sets number of clusters */
	public void setK(int k) {
		if(k < 2)
			throw new IllegalArgumentException("Invalid number of parts: "+k);
		this.k = k;
	}

	/** @return Underlying adjacency matrix */
	public PairwiseMatrix getAdjacencyMatrix() {
		return G;
	}

	/** Sets underlying adjacency matrix */
	public void setAdjacencyMatrix(PairwiseMatrix G) {
		this.G = G;
	}
}

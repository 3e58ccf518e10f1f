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
import ucd.mlg.util.FileUtils;

/**
 * Java wrapper for the HMETIS C application.
 * For more information about the application and its usage, see the accompanying manual.
 * This class is designed to partition a hypergraph of objects. It is assumed that the
 * HMETIS executable is located in "/opt/bin/shmetis".
 * 
 */
public class HMetis implements FixedKClusterer
{
	/**
	 * The graph is written under this name in the working directory. The result is read back from
	 * the same path plus ".part." and k.
	 */
	static final String OUTPUT_FILENAME = "hmetis.hgr";

	static final String HMETIS_LOCATION = "/opt/bin/shmetis";

	/**
	 * Passed unchanged as the last command-line argument.
	 */
	static final int DEFAULT_UBFACTOR = 5;
	
	/**
	 * Hypergraph used to represent the relationships among objects. The hypergraph
	 * is represented by an array of edges, where each edge is an array of the
	 * node indices included in the edge. Edges may include any number of nodes,
	 * and a single node can be included in any number of edges.  
	 *
	 */
	public static class Hypergraph extends ArrayList<int[]>
	{
		private static final long serialVersionUID = -6870906349289305901L;
		
		private int vertexCount;
		
		public Hypergraph(int vertexCount)
		{
			super();
			this.vertexCount = vertexCount;
		}
		public int getVertexCount()
		{
			return vertexCount;
		}
	}

	protected int k;
	protected Hypergraph graph;
	
	public HMetis(Hypergraph g, int k)
	{
		setGraph(g);
		setK(k);
	}
	
	public HardClustering findClusters(Dataset ds) throws ClusteringException
	{
		int n = ds.size();
		// Checked before any file is written or the process is started.
		if(n != graph.getVertexCount())
		{
			throw new ClusteringException("Number of vertices in hypergraph does not correspond to number of data objects: "
											+ ds.size() + "!=" + graph.getVertexCount());
		}
		
		File dirTmp = new File(System.getProperty("java.io.tmpdir"));
		// Falls back to the current directory if the temp directory does not exist.
		if(!dirTmp.exists())
			dirTmp = new File(".");
		File fileOut = new File(dirTmp, OUTPUT_FILENAME);
		
		// Write vertex and hyperedge information in HMETIS format
		try
		{ writeGraph(fileOut); }
		catch(IOException ex)
		{ throw new ClusteringException("Failed to write temporary graph file: " + ex.toString()); }
		
		// Arguments passed separately so that paths containing spaces stay intact
		String[] cmd = { HMETIS_LOCATION, fileOut.getAbsolutePath(), String.valueOf(k), String.valueOf(DEFAULT_UBFACTOR) };
		
		BufferedReader stdErr;
		Process p = null;
		
		try
		{
			// The process runs with dirTmp as its working directory.
			p = Runtime.getRuntime().exec(cmd, null, dirTmp);
			
			// Standard output is read and discarded so that the process is not blocked by a full pipe.
			BufferedReader stdOut = new BufferedReader(new InputStreamReader(p.getInputStream()));
			while(stdOut.readLine() != null)
				;
			
			// Blocks until the process ends. Standard error is read only after a non-zero exit.
			int exitCode = p.waitFor();
			if(exitCode != 0)
			{
				// Report error if necessary
				stdErr = new BufferedReader(new InputStreamReader(p.getErrorStream()));
				String s;
				while((s = stdErr.readLine()) != null)
					System.err.println(s);
				throw new ClusteringException("HMETIS partitioning procedure failed");
			}
			
			// Exit code zero. Results should be output to a file
			File fileRes = new File(fileOut.getAbsoluteFile() + ".part." + k);
			ArrayList<String> lines = FileUtils.readLines(fileRes, true);
			// A line count other than n is rejected before any label is parsed.
			if(lines.size() != n)
			{
				throw new ClusteringException("Number of cluster labels does not correspond to number of data objects: "
												+ lines.size() + "!=" + n);
			}
			int[] membership = new int[n];
			for(int i = 0; i < n; ++i)
			{
				try
				{
					// Labels are used as parsed, with no range check against k.
					membership[i] = Integer.parseInt(lines.get(i));
				}
				catch(NumberFormatException ex)
				{
					throw new ClusteringException("Unable to parse HMETIS result file. Invalid value on line " + (i + 1));
				}
			}
			
			return new HardClustering(ds, k, membership);
		}
		catch(IOException ex)
		{ throw new ClusteringException("Failed to load HMETIS process: " + ex.toString()); }
		catch(InterruptedException ex)
		{ throw new ClusteringException("Failed to complete HMETIS process: " + ex.toString()); }
		finally
		{
			if(p != null)
			{
				try
				{
					p.getInputStream().close();
					p.getErrorStream().close();
					p.getOutputStream().close();
				}
				catch(IOException ex)
				{ }
				p.destroy();
			}
			fileOut.delete();
			new File(fileOut.getAbsoluteFile() + ".part." + k).delete();
		}
	}
	protected void writeGraph(File fileOut) throws IOException
	{
		PrintWriter out = new PrintWriter(new FileWriter(fileOut));
		
		// Heading: Hyperedge count, Vertex count, weight flag
		// (See documentation for details)
		int edgeCount = graph.size();
		int vertexCount = graph.getVertexCount();
		// The trailing 1 tells HMETIS that every edge line begins with a weight.
		out.printf("%d %d 1\n", edgeCount, vertexCount);
		
		// Each line represents a hyperedge in the graph. The first element is the
		// weight of the edge. Remaining elements are the vertices in the hyperedge.
		// HMETIS indexes from 1, not 0
		for(int[] edge : graph)
		{
			// The weight grows with edge size and vertex count. For example, a 3-vertex edge in a
			// 10-vertex graph gets 2*3*10 = 60.
			int edgeWeight = 2 * edge.length * vertexCount;
			out.printf("%d ", edgeWeight);
			for(int u : edge)
				out.printf("%d ", u + 1);
			out.println();
		}
		out.close();
	}

	/**
	 * @return the number of partitions
	 */
	public int getK()
	{
		return k;
	}
	/**
	 * @param k the number of partitions to set
	 */
	public void setK(int k)
	{
		// Fewer than two parts is rejected, so the constructor also throws for such k.
		if(k < 2)
			throw new IllegalArgumentException("Invalid number of parts: " + k);
		this.k = k;
	}
	/**
	 * @return the graph
	 */
	public Hypergraph getGraph()
	{
		return graph;
	}
	/**
	 * @param graph the graph to set
	 */
	public void setGraph(Hypergraph graph)
	{
		this.graph = graph;
	}
}

package org.eclipse.ebpm.graph.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Graph Processor producing SVG output through the Graphviz dot command line utility.
 * 
 *
 */
public class Dot2SVGGraphProcessor implements IGraphProcessor{
	/**
	 * Its toString must yield complete dot source, as EBPMGraph's does.
	 */
	private IGraph graph = null;

	/**
	 * Dot command line utility location
	 * It depends on your Graphviz home installation directory 
	 */
	private String dotExeLocation = "C:/Programmi/ATT/Graphviz/bin/dot"; 

	/**
	 * Temporary processing directory location
	 */
	private String tempDirLocation = "C:/tmp";

	/**
	 * Constructor 
	 * @param graph Graph implementation
	 */
	public Dot2SVGGraphProcessor(IGraph graph) {
		this.graph = graph;

		// The system temp directory overrides the field default, so C:/tmp is never used unless
		// set explicitly.
		tempDirLocation = System.getProperty("java.io.tmpdir");
	}

	/**
	 * Constructor 
	 * @param graph Graph implementation
	 * @param dotExeLocation the Dot command line utility full installation path location 
	 */
	public Dot2SVGGraphProcessor(IGraph graph, String dotExeLocation) {
		this.graph = graph;
		this.dotExeLocation = dotExeLocation;

		tempDirLocation = System.getProperty("java.io.tmpdir");
	}

	/**
	 * @return the graph
	 */
	public IGraph getGraph() {
		return graph;
	}


	/**
	 * @param graph the graph to set
	 */
	public void setGraph(IGraph graph) {
		this.graph = graph;
	}

	/**
	 * @return the dotExeLocation
	 */
	public String getDotExeLocation() {
		return dotExeLocation;
	}

	/**
	 * @param dotExeLocation the dotExeLocation to set
	 */
	public void setDotExeLocation(String dotExeLocation) {
		this.dotExeLocation = dotExeLocation;
	}

	/**
	 * @return the tempDirLocation
	 */
	public String getTempDirLocation() {
		return tempDirLocation;
	}

	/**
	 * @param tempDirLocation the tempDirLocation to set
	 */
	public void setTempDirLocation(String tempDirLocation) {
		this.tempDirLocation = tempDirLocation;
	}
	
	/**
	 * Any exception from the steps below is printed and null is returned instead of being thrown.
	 */
	@Override
	public byte[] processGraph() {
		byte[] img = null;
		try {
			String graphString = graph.toString();
			File fGraphDotSource = writeGraphToTemporaryFile(graphString);
			img = getSvgStream(fGraphDotSource);
			fGraphDotSource.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return img;
	}

	/**
	 *
	 * Writes the dot source to a temporary file.
	 *
	 * @param dotSource
	 *          The dot source of the digraph.
	 *
	 * @return The temporary file.
	 * @throws IOException if it could not be written.
	 */
	private File writeGraphToTemporaryFile(String dotSource)
			throws IOException {
		File temp = null;
		try {
			File dir = new File(this.getTempDirLocation());
			if (!dir.exists()) {
				if (!dir.mkdirs()) {
					throw new Exception("Unable to create Temporary Folder: "
							+ this.getTempDirLocation());
				}
			}
			// createTempFile makes a new uniquely named file, so parallel renders in one directory
			// do not overwrite each other.
			temp = File.createTempFile("graph_", ".dot.tmp", dir);

			// Write to temp file
			FileWriter fout = new FileWriter(temp);
			fout.write(dotSource);
			fout.close();
		} catch (Exception e) {
			System.err
			.println("Error: I/O error while writing the dot source to temp file!");
			throw new IOException("Unable to write the dot source to a temporary file", e);
		}

		return temp;
	}

	/**
	 *
	 * Renders the dot source file to SVG with the dot utility.
	 *
	 * @param dot
	 *          A file with the exported digraph.
	 *
	 * @return The graph's SVG image as bytes of an array.
	 *
	 */
	private byte[] getSvgStream(File dot) {
		byte[] img_stream = null;

		try {
			File dir = new File(this.getTempDirLocation());
			if (!dir.exists()) {
				if (!dir.mkdirs()) {
					throw new IOException(
							"Unable to create Graphviz temporary folder: "
									+ this.getTempDirLocation());
				}
			}
			// Created empty here so dot writes to a unique path passed with -o.
			File img = File.createTempFile("graph_", ".svg", dir);

			Runtime rt = Runtime.getRuntime();

			// An argument array keeps paths with spaces as single arguments, with no shell
			// involved.
			String[] cmd = { this.getDotExeLocation(), "-Tsvg",
					dot.getAbsolutePath(), "-o" + img.getAbsolutePath() };
			Process p = rt.exec(cmd);
			// The file is read only after dot exits; a failed render gives no image.
			if (p.waitFor() != 0) {
				img.delete();
				throw new IOException("dot exited with status " + p.exitValue());
			}

			FileInputStream in = new FileInputStream(img.getAbsolutePath());
			
			// The buffer is sized from available(), the bytes remaining in the freshly opened
			// file.
			img_stream = new byte[in.available()];
			in.read(img_stream);
			// Close it if we need to
			if (in != null) {
				in.close();
			}

			// Clean up
			if (!img.delete()) {
				System.err.println("Warning: " + img.getAbsolutePath()
						+ " could not be deleted!");
			}	
		} catch (java.io.IOException ioe) {
			System.err.println("Error:    in I/O processing of tempfile in dir "
					+ this.getTempDirLocation() + "\n");
			System.err.println("       or in calling external command");
			ioe.printStackTrace();
		} catch (java.lang.InterruptedException ie) {
			System.err
			.println("Error: the execution of the external program was interrupted");
			ie.printStackTrace();
			Thread.currentThread().interrupt();
		}

		return img_stream;
	}
}

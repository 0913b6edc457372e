/*
 * Builds a fixed four-node test graph, renders it with Dot2SVGGraphProcessor and writes the bytes
 * that processGraph returns to an output file. Nodes are added to the graph before the transitions
 * that name them by the same strings.
 */
package org.eclipse.ebpm.graph.util.test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.eclipse.ebpm.graph.util.Dot2SVGGraphProcessor;
import org.eclipse.ebpm.graph.util.EBPMGraph;
import org.eclipse.ebpm.graph.util.GraphNode;
import org.eclipse.ebpm.graph.util.GraphStartNode;
import org.eclipse.ebpm.graph.util.IGraph;
import org.eclipse.ebpm.graph.util.Transition;

public class TestSVG {

    /**
     * Arguments, both optional: the output file and the dot location.
     */
    public static void main(String[] args) throws IOException {
        TestSVG test = new TestSVG();
        test.start(args);
    }

    private void start(String[] args) throws IOException {
        // With no arguments, the output goes to this fixed path.
        File out = new File(args.length > 0 ? args[0] : "C:/tmp/outgv.svg");

        IGraph gv = new EBPMGraph("Test");
        GraphNode startNode = new GraphStartNode(String.valueOf("Start"),
                String.valueOf("Start"));
        GraphNode syncNode = new GraphNode(String.valueOf("Sync"),
                String.valueOf("Sync"));
        GraphNode taskNode = new GraphNode(String.valueOf("Task0"),
                String.valueOf("Task0"));
        GraphNode taskNode2 = new GraphNode(String.valueOf("Task1"),
                String.valueOf("Task1"));
        gv.addNode(startNode);
        gv.addNode(taskNode);
        gv.addNode(taskNode2);
        gv.addNode(syncNode);

        // These edges form two cycles through Sync: Start to Sync and back, and Sync to Task0 to
        // Task1 and back to Sync.
        gv.addTransition(new Transition("Start", "Sync"));
        gv.addTransition(new Transition("Sync", "Start"));
        gv.addTransition(new Transition("Sync", "Task0"));
        gv.addTransition(new Transition("Task0", "Task1"));
        gv.addTransition(new Transition("Task1", "Sync"));

        // A second argument, the dot location, selects the two-argument constructor; otherwise the
        // one-argument form is used.
        Dot2SVGGraphProcessor processor = args.length > 1 ? new Dot2SVGGraphProcessor(gv, args[1])
                : new Dot2SVGGraphProcessor(gv);
        // FileOutputStream replaces any existing file at this path.
        FileOutputStream fout = new FileOutputStream(out);
        fout.write(processor.processGraph());
        fout.close();
    }

}

/*
 * Entry point that parses two profiler logs named on the command line, before then after, into
 * call trees, diffs them and prints a report. Any exception prints its stack trace to standard
 * output and exits with status 1.
 */
package main;

import java.util.ArrayList;

import zaldavan.ProfilerStack;

import scripts.CalledScriptDiff;

import util.DiffUtil;
import util.ReportPrinter;

public class CommandLineApp {

    public static void main(String[] args) {


        try {
            System.out.println("logDiff version 1.2");
            // Exactly two paths are needed; with any other count, usage is printed and the program
            // exits with status 0.
            if(args.length != 2){
                System.out.println("example usage: logDiff.jar before.log after.log > diffoutput.log");
                System.exit(0);
            }

            ProfilerStack log1 = new ProfilerStack(args[0]);
            ProfilerStack log2 = new ProfilerStack(args[1]);

            ArrayList<CalledScriptDiff> diffs = DiffUtil.getDiff(log1, log2);

            ReportPrinter.printReport(diffs);

        } catch (Exception e) {
            System.out.println( "Exiting the program due to and exception: " );
            e.printStackTrace( System.out );
            System.exit(1);
        }


    }
}

// Stand-in: no registry serves jnt.Stopwatch, so this hands on to SciMark's
// jnt.scimark2.Stopwatch (start, stop, read) under the name deconvDemo imports.
package jnt;

public class Stopwatch extends jnt.scimark2.Stopwatch {
}

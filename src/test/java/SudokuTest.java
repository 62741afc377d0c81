/*
 * Runs the Sudoku program as a child java process in a chosen directory and checks its exit code
 * and merged output, then drives SudokuSolver directly. sudoku starts the process and captures its
 * output through a log file, and sudokuOn writes the grid file first. printedBoard and numbers
 * turn printed text into value arrays, which assertSolves checks against the grid's givens and the
 * unit rules.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The command-line uses, each run as its users run it: a child java process in the grid's
 * directory, and the caller's use of SudokuSolver.
 */
class SudokuTest
{
    static final String GRID4 = "2\n4 0 0 0\n0 1 0 0\n0 0 3 0\n3 0 0 2\n";
    // Valid, but cell (0,2) can hold none of 1..4.
    static final String NO_SOLUTION = "2\n1 2 0 0\n0 0 0 0\n0 0 3 0\n0 0 4 0\n";

    /**
     * JUnit gives each test a fresh temporary directory here, holding the grid and log files.
     */
    @TempDir
    Path dir;

    record Run(int exit, String out) {}

    Run sudoku(File workDir, String... args) throws Exception
    {
	// This JVM's java binary and an absolute class path let the child find the classes even when
	// its working directory is the temporary one.
	List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", new File("target/classes").getAbsolutePath(), "Sudoku"));
	cmd.addAll(List.of(args));
	File log = dir.resolve("out.log").toFile();
	// Errors join normal output in out.log inside the temporary directory, even when workDir is
	// elsewhere, and each run truncates the log so earlier output never mixes in.
	Process p = new ProcessBuilder(cmd).directory(workDir).redirectErrorStream(true).redirectOutput(log).start();
	// A run past 60 seconds is killed, and the second waitFor then returns that process's exit
	// code instead of hanging.
	if (!p.waitFor(60, java.util.concurrent.TimeUnit.SECONDS))
	    p.destroyForcibly();
	int exit = p.waitFor();
	return new Run(exit, Files.readString(log.toPath()).replace("\r\n", "\n"));
    }

    Run sudokuOn(String grid, String... args) throws Exception
    {
	// The relative file name goes after any options and resolves only because the child runs in
	// dir.
	Files.writeString(dir.resolve("grid.txt"), grid);
	List<String> all = new ArrayList<>(List.of(args));
	all.add("grid.txt");
	return sudoku(dir.toFile(), all.toArray(new String[0]));
    }

    static int[] numbers(String text)
    {
	// Runs of non-digits split the tokens and the leading empty one is dropped, so "2\n4 0" gives
	// [2, 4, 0]; minus signs are lost.
	return java.util.Arrays.stream(text.split("\\D+")).filter(t -> !t.isEmpty()).mapToInt(Integer::parseInt).toArray();
    }

    /** The board printed after marker, as values row by row. */
    static int[] printedBoard(String out, String marker)
    {
	StringBuffer cells = new StringBuffer();
	// Lines after the first marker are scanned: '|' lines are rows with '.' read as 0, '-' lines
	// are dividers, lines before any row are skipped, and the first other line after a row ends
	// the board.
	for (String line : out.substring(out.indexOf(marker) + marker.length()).split("\n"))
	    if (line.startsWith("|"))
		cells.append(line.replace('.', '0')).append(' ');
	    else if (cells.length() > 0 && !line.startsWith("-"))
		break;
	return numbers(cells.toString());
    }

    /** Every row, column and subsquare holds 1..n*n once, and every given stays. */
    static void assertSolves(String grid, int[] board)
    {
	// in[0] is n and in[i+1] is the given for cell i; cells past the end of in, as with "2\n",
	// have no given.
	int[] in = numbers(grid);
	int n = in[0], size = n * n;
	assertEquals(size * size, board.length);
	for (int i = 0; i < board.length; i++)
	    if (i + 1 < in.length && in[i + 1] != 0)
		assertEquals(in[i + 1], board[i], "given at " + i);
	for (int u = 0; u < size; u++)
	{
	    java.util.Set<Integer> row = new java.util.HashSet<>(), col = new java.util.HashSet<>(), box = new java.util.HashSet<>();
	    for (int k = 0; k < size; k++)
	    {
		row.add(board[u * size + k]);
		col.add(board[k * size + u]);
		// Box u starts at row u/n*n and column u%n*n; with n = 2, u = 3 and k = 2 this is cell
		// (3,2) in the bottom-right box.
		box.add(board[(u / n * n + k / n) * size + u % n * n + k % n]);
	    }
	    for (java.util.Set<Integer> s : List.of(row, col, box))
		assertTrue(s.size() == size && s.stream().allMatch(v -> 1 <= v && v <= size), "unit " + u);
	}
    }

    @Test
    void solvesAGridFile() throws Exception
    {
	Run r = sudokuOn(GRID4);
	assertEquals(0, r.exit());
	assertTrue(r.out().startsWith("Solving Sudoku Grid: grid.txt\n"), r.out());
	// The first board after "grid.txt" is the starting grid; substring(2) drops the size line so
	// only the 16 givens are compared.
	assertArrayEquals(numbers(GRID4.substring(2)), printedBoard(r.out(), "grid.txt"));
	assertSolves(GRID4, printedBoard(r.out(), "A Solution Found:"));
	assertTrue(r.out().contains("Metrics: ") && r.out().contains(" unsuccessful search paths."));
    }

    @Test
    void solvesTheDefaultGrid() throws Exception
    {
	// With no argument the program falls back to SDKinput.txt in the current directory, the same
	// file the test reads.
	Run r = sudoku(new File("."));
	assertEquals(0, r.exit(), r.out());
	assertTrue(r.out().startsWith("Solving Sudoku Grid: SDKinput.txt"));
	assertSolves(Files.readString(Path.of("SDKinput.txt")), printedBoard(r.out(), "A Solution Found:"));
    }

    @Test
    void findsAllSolutions() throws Exception
    {
	// An empty 4x4 grid with -m enumerates every solution, and there are 288.
	Run r = sudokuOn("2\n", "-m");
	assertEquals(0, r.exit());
	assertSolves("2\n", printedBoard(r.out(), "Solution No 288\n"));
	assertTrue(r.out().contains("Solution No 2\n") && r.out().contains("crc: "));
	assertTrue(r.out().contains("There were 288 Solutions to file grid.txt"));
    }

    @Test
    void findsAllSolutionsQuietly() throws Exception
    {
	// -q prints only the first solution but still counts all 288.
	Run r = sudokuOn("2\n", "-m", "-q");
	assertTrue(r.out().contains("Solution No 1\n"));
	assertFalse(r.out().contains("Solution No 2"));
	assertTrue(r.out().contains("There were 288 Solutions"));
    }

    @Test
    void printsHelp() throws Exception
    {
	for (String option : new String[] {"-h", "-?", "/h"})
	{
	    Run r = sudoku(dir.toFile(), option);
	    assertEquals(0, r.exit());
	    assertTrue(r.out().startsWith(Sudoku.version), option);
	    assertTrue(r.out().contains("default file is\nSDKinput.txt."), option);
	}
    }

    @Test
    void refusesAMissingOrMalformedFile() throws Exception
    {
	Run missing = sudoku(dir.toFile(), "nothing.txt");
	assertEquals(1, missing.exit());
	assertTrue(missing.out().contains("*** SUDOKU Command Line Error:\nFile \"nothing.txt\" not found"));
	assertTrue(missing.out().contains("Command: Sudoku"));
	for (String size : new String[] {"0\n", "-2\n1 2\n"})
	{
	    Run r = sudokuOn(size);
	    assertEquals(1, r.exit(), size);
	    assertTrue(r.out().contains("SUDOKU Command Line Error"), size);
	}
    }

    @Test
    void refusesAStartingGridWithADuplicate() throws Exception
    {
	// The two 3s at (2,2) and (3,3) share the bottom-right subsquare; exit 2 and no Metrics line
	// show the grid is refused before any search.
	Run r = sudokuOn("2\n0 0 0 0\n0 0 0 0\n0 0 3 0\n0 0 0 3\n");
	assertEquals(2, r.exit());
	assertTrue(r.out().contains("Invalid Starting Grid contains at least one duplicate"));
	assertFalse(r.out().contains("Metrics"));
    }

    @Test
    void reportsAGridWithoutSolution() throws Exception
    {
	Run one = sudokuOn(NO_SOLUTION);
	assertEquals(0, one.exit());
	assertTrue(one.out().contains("Sorry, there is no solution to this Sudoku grid."));
	assertTrue(sudokuOn(NO_SOLUTION, "-m").out().contains("There were 0 Solutions"));
    }

    @Test
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void solvesForACaller() throws Exception
    {
	Path grid = dir.resolve("grid.txt");
	Files.writeString(grid, GRID4);
	SudokuSolver solver = new SudokuSolver();
	assertSolves(GRID4, numbers(solver.solve(grid.toString(), false, false).toString()));
	assertEquals(1, solver.getSolutionCount());

	assertSolves(GRID4, numbers(solver.solve(new SudokuBoard(grid.toString()), false, false).toString()));
	// With both flags true on an empty board, solve returns null yet counts all 288 solutions.
	assertNull(solver.solve(new SudokuBoard(2), true, true));
	assertEquals(288, solver.getSolutionCount());
	assertTrue(solver.getValuesTestedCount() > 0 && solver.getMaxDepth() > 0);
    }
}

/*
 * Checks the rules beneath the solver on small boards built directly: a Cell's candidate list,
 * duplicate finding, peer striking by setValue, rebuilding by updateLists, grid-file reading and
 * aligned printing.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules that the solver rests on: candidate lists, validity, peers, file reading, printing. */
class SudokuRulesTest
{
    @Test
    void cellCandidateList()
    {
	Cell cell = new Cell(0, 0, 9);
	for (int v : new int[] {1, 3, 4, 6, 8, 9})
	    cell.removePossibleValue(v);
	// Removing those six from 1..9 leaves 2, 5 and 7, and the index counts from zero over them, so
	// 1 gives 5 and 3 is past the end.
	assertEquals(5, cell.getPossibleValue(1));
	assertEquals(7, cell.getPossibleValue(2));
	assertEquals(Cell.INVALID, cell.getPossibleValue(3));
	assertEquals(Cell.INVALID, cell.getPossibleValue(-1));

	// Both calls return the candidate count and ignore a repeat, so the count stays 2, then 3.
	assertEquals(2, cell.removePossibleValue(5));
	assertEquals(2, cell.removePossibleValue(5));
	assertEquals(3, cell.addPossibleValue(5));
	assertEquals(3, cell.addPossibleValue(5));

	// Values outside 1..9 change nothing, and setValue(10) keeps the value 4.
	assertEquals(3, cell.removePossibleValue(0));
	assertEquals(3, cell.removePossibleValue(10));
	assertFalse(cell.isPossibleValue(0) || cell.isPossibleValue(10) || cell.isPossibleValue(-1));
	cell.setValue(4);
	cell.setValue(10);
	assertEquals(4, cell.getValue());

	for (int v = 1; v <= 9; v++)
	    cell.removePossibleValue(v);
	assertEquals(Cell.INVALID, cell.getPossibleValue());
    }

    /**
     * Builds a 4x4 board (n = 2) filled row-major through the cells, so no peer's list is touched.
     */
    static SudokuBoard board(int... values)
    {
	SudokuBoard b = new SudokuBoard(2);
	for (int i = 0; i < values.length; i++)
	    b.cell(i / 4, i % 4).setValue(values[i]);
	return b;
    }

    @Test
    void boardFindsDuplicates()
    {
	assertTrue(board(1, 2, 3, 4, 3, 4, 1, 2).isValid());
	assertFalse(board(1, 0, 0, 1).isValid(), "row");
	// Index 3 and 11 are (0,3) and (2,3), sharing only a column; index 2 and 7 below are (0,2) and
	// (1,3), sharing only a subsquare.
	assertFalse(board(0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 2).isValid(), "column");
	assertFalse(board(0, 0, 3, 0, 0, 0, 0, 3).isValid(), "subsquare");
    }

    @Test
    void setValueStrikesPeersAndUpdateListsReplays()
    {
	SudokuBoard b = new SudokuBoard(2);
	b.setValue(1, 1, 1);
	for (int[] peer : new int[][] {{1, 3}, {3, 1}, {0, 0}})
	    assertFalse(b.cell(peer[0], peer[1]).isPossibleValue(1), peer[0] + "," + peer[1]);
	assertTrue(b.cell(2, 2).isPossibleValue(1));
	assertTrue(b.cell(1, 1).isPossibleValue(1));

	b.cell(1, 1).setValue(2);
	// Lists are rebuilt from the current values, so 1 returns to the row, 2 is struck, and (0,0)
	// keeps 1, 3 and 4.
	b.updateLists();
	assertTrue(b.cell(1, 3).isPossibleValue(1));
	assertFalse(b.cell(1, 3).isPossibleValue(2));
	assertEquals(3, b.cell(0, 0).count());
    }

    @Test
    void readsShortGridFileWithComment(@TempDir Path dir) throws Exception
    {
	Path file = dir.resolve("grid.txt");
	Files.writeString(file, "2\n1 2 3\nfrom a paper 4\n");
	SudokuBoard b = new SudokuBoard(file.toString());
	// The words end the values, so the 4 after them is never placed.
	assertEquals(3, b.getValue(0, 2));
	assertEquals(Cell.EMPTY, b.getValue(0, 3));
	assertEquals(Cell.EMPTY, b.getValue(3, 3));
	// Values read from the file do not yet strike their peers.
	assertEquals(4, b.cell(0, 3).count());
    }

    @Test
    void printsTwoDigitValuesAligned()
    {
	SudokuBoard b = new SudokuBoard(4);
	for (int c = 0; c < 16; c++)
	    b.setValue(0, c, c + 1);
	String[] lines = b.toString().split("\r\n");
	// Sixteen rows plus five dividers give 21 lines; each value is right-aligned in three columns,
	// so one- and two-digit values keep every line the same width.
	assertEquals(16 + 5, lines.length);
	for (String line : lines)
	    assertEquals(lines[0].length(), line.length(), line);
	assertEquals("|  1   2   3   4|  5   6   7   8|  9  10  11  12| 13  14  15  16|", lines[1]);
	assertEquals(lines[1].lastIndexOf('|'), lines[2].lastIndexOf('|'));
    }
}

package ucd.mlg.matrix.sparse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import no.uib.cipr.matrix.AbstractMatrix;
import no.uib.cipr.matrix.Matrix;
import no.uib.cipr.matrix.MatrixEntry;
import no.uib.cipr.matrix.io.MatrixInfo;
import no.uib.cipr.matrix.io.MatrixSize;
import no.uib.cipr.matrix.io.MatrixVectorReader;

import ucd.mlg.matrix.PairwiseMatrix;
import ucd.mlg.util.DoubleArrays;

/**
 * Symmetric matrix that stores only the upper triangle (row <= column) in compressed row storage.
 * rowPointer has numRows + 1 entries; columnIndex is sorted within each row; data runs parallel to
 * columnIndex. Accessors swap a lower coordinate to its upper mirror.
 */
public class SparsePairwiseMatrix extends AbstractMatrix implements PairwiseMatrix
{

	protected double[] data;

	protected int[] columnIndex;

	protected int[] rowPointer;

	/**
	 * A matrix entry iterator for sparse matrices. Only the non-zero values in
	 * the matrix are returned; off-diagonal entries may also be visited in
	 * their mirrored (lower) position.
	 */
	private class SparsePairwiseIterator implements Iterator<MatrixEntry>
	{

		/**
		 * When true, each stored entry may also be returned a second time in its mirrored
		 * position. pairIterator passes false to visit each stored pair once.
		 */
		private boolean visitDupes;
		private boolean doLower;

		private SparsePairwiseEntry upperEntry;
		private LowerSparsePairwiseEntry lowerEntry;

		private int row, cursor;

		public SparsePairwiseIterator(boolean visitDupes)
		{
			this.visitDupes = visitDupes;
			upperEntry = new SparsePairwiseEntry();
			lowerEntry = new LowerSparsePairwiseEntry();

			nextNonEmptyRow();
			doLower = visitDupes && (cursor < data.length && row != columnIndex[cursor]);
		}

		/**
		 * Increases {@code row} to the next non-empty row. The field
		 * {@code cursor} will point to the first index in that row.
		 */
		private void nextNonEmptyRow()
		{
			// Testing row < numRows first keeps rowPointer[row + 1] in range. Past the last row,
			// cursor becomes rowPointer[numRows], which is nnz, and hasNext turns false.
			while (row < numRows() && rowPointer[row] == rowPointer[row + 1])
				row++;

			cursor = rowPointer[row];
		}

		public boolean hasNext()
		{
			if (cursor < data.length)
				return true;
			return false;
		}

		public MatrixEntry next()
		{
			if (doLower)
			{
				lowerEntry.update(row, cursor);
				doLower = false;
				return lowerEntry;
			}
			else
			{
				upperEntry.update(row, cursor);

				if (cursor < rowPointer[row + 1] - 1)
					cursor++;
				else
				{
					row++;
					nextNonEmptyRow();
				}

				doLower = visitDupes && (cursor < data.length && row != columnIndex[cursor]);

				return upperEntry;
			}
		}

		public void remove()
		{
			// Zeroes the value of the last upper entry returned; the structure is left unchanged.
			upperEntry.set(0);
		}
	}

	/**
	 * Provide rewritable access to a non-zero entry in the matrix.
	 */
	private class SparsePairwiseEntry implements MatrixEntry
	{

		/**
		 * The iterator reuses one entry object of each kind, so a returned entry is only valid
		 * until the next call to next().
		 */
		protected int row, cursor;

		public void update(int row, int cursor)
		{
			this.row = row;
			this.cursor = cursor;
		}

		public int row()
		{
			return row;
		}

		public int column()
		{
			return columnIndex[cursor];
		}

		public double get()
		{
			return data[cursor];
		}

		public void set(double value)
		{
			data[cursor] = value;
		}

	}

	/**
	 * Mirrored view of a stored entry, with row and column swapped. Writes through it are ignored.
	 */
	private class LowerSparsePairwiseEntry extends SparsePairwiseEntry
	{
		public int row()
		{
			return columnIndex[cursor];
		}

		public int column()
		{
			return row;
		}

		public void set(double value)
		{
			/* Read only */
		}
	}

	/**
	 * Constructor for SparsePairwiseMatrix, reading a symmetric, real matrix
	 * in coordinate format.
	 * 
	 * @param r
	 *            the reader to read the matrix from.
	 */
	public SparsePairwiseMatrix(MatrixVectorReader r) throws IOException
	{
		// The size is not known until the header is read, so numRows and numColumns are set below.
		super(0, 0);
		MatrixInfo info = null;
		if (r.hasInfo())
			info = r.readMatrixInfo();
		else
			info = new MatrixInfo(true, MatrixInfo.MatrixField.Real, MatrixInfo.MatrixSymmetry.Symmetric);

		// Precondition: matrix has to be symmetric
		if (!info.isSymmetric())
			throw new UnsupportedOperationException("Matrix must be symmetric");

		// Not supported
		if (info.isPattern())
			throw new UnsupportedOperationException("Pattern matrices are not supported");

		// Not supported
		if (info.isDense())
			throw new UnsupportedOperationException("Dense matrices are not supported");

		// Not supported
		if (info.isComplex())
			throw new UnsupportedOperationException("Complex matrices are not supported");

		MatrixSize size = r.readMatrixSize(info);

		numRows = size.numRows();
		numColumns = size.numColumns();

		int numEntries = size.numEntries();
		int[] row = new int[numEntries];
		int[] column = new int[numEntries];
		double[] entry = new double[numEntries];

		r.readCoordinate(row, column, entry);

		// Swap to make sure (i,j) is upper-diag
		for (int i = 0; i < numEntries; i++)
			if (row[i] > column[i])
			{
				int temp = row[i];
				row[i] = column[i];
				column[i] = temp;
			}

		// Decrease by 1 for java arrays
		r.add(-1, row);
		r.add(-1, column);

		// Collect the non-zero column indices in each row
		List<Set<Integer>> rnz = new ArrayList<Set<Integer>>(numRows);
		for (int i = 0; i < numRows; i++)
			rnz.add(new HashSet<Integer>());

		for (int i = 0; i < numEntries; i++)
			rnz.get(row[i]).add(column[i]);

		int[][] nz = new int[numRows][];
		for (int i = 0; i < numRows; i++)
		{
			nz[i] = new int[rnz.get(i).size()];
			int j = 0;
			for (Integer colind : rnz.get(i))
				nz[i][j++] = colind;
		}

		// construct leaves every stored value at zero; the entries are written afterwards.
		construct(nz);

		// Set the entries;
		for (int i = 0; i < size.numEntries(); i++)
			set(row[i], column[i], entry[i]);
	}

	/**
	 * Constructor for SparsePairwiseMatrix.
	 * 
	 * @param A
	 *            the matrix A to be copied.
	 * @param deep
	 *            flag to indicate that a deep copy should be made, if
	 *            <code>false</code> the internal structures of A are shared
	 */
	public SparsePairwiseMatrix(Matrix A, boolean deep)
	{
		super(A);
		construct(A, deep);
	}

	/**
	 * Constructor for SparsePairwiseMatrix. Matrix is deep copied.
	 * 
	 * @param A
	 *            the matrix A to be copied.
	 */
	public SparsePairwiseMatrix(Matrix A)
	{
		this(A, true);
	}

	/**
	 * Constructs matrix from the nonzero-structure. Matrix is initially zero.
	 * 
	 * @param nz
	 *            the only non-zero entries in each row.
	 */
	protected void construct(int[][] nz)
	{
		int nnz = 0;
		for (int i = 0; i < nz.length; i++)
			nnz += nz[i].length;

		rowPointer = new int[numRows + 1];
		columnIndex = new int[nnz];
		data = new double[nnz];

		if (nz.length != numRows)
			throw new IllegalArgumentException("nz.length != numRows");

		for (int i = 1; i <= numRows; ++i)
		{
			// Each row's slice of columnIndex starts at rowPointer[i-1]. For example, nz row
			// lengths {2,0,3} give rowPointer {0,2,2,5}.
			rowPointer[i] = rowPointer[i - 1] + nz[i - 1].length;

			for (int j = rowPointer[i - 1], k = 0; j < rowPointer[i]; ++j, ++k)
			{
				columnIndex[j] = nz[i - 1][k];
				if (nz[i - 1][k] < 0 || nz[i - 1][k] >= numColumns)
				{
					throw new IllegalArgumentException("nz[" + (i - 1) + "][" + k + "]=" + nz[i - 1][k]
					        + ", which is not a valid column index");
				}
			}
			// binarySearch depends on the column indices being sorted within each row.
			Arrays.sort(columnIndex, rowPointer[i - 1], rowPointer[i]);
		}
	}

	protected void construct(Matrix A, boolean deep)
	{
		if (deep)
		{
			if (!(A instanceof SparsePairwiseMatrix))
			{
				// Only entries with row <= column create slots. A's nonzero pattern must therefore
				// mirror across the diagonal, or set(A) meets a lower entry with no slot.
				List<Set<Integer>> rnz = new ArrayList<Set<Integer>>(numRows);
				for (int i = 0; i < numRows; i++)
					rnz.add(new HashSet<Integer>());
				for (MatrixEntry e : A)
					if (e.row() <= e.column())
						rnz.get(e.row()).add(e.column());

				int[][] nz = new int[numRows][];
				for (int i = 0; i < numRows; i++)
				{
					nz[i] = new int[rnz.get(i).size()];
					int j = 0;
					for (Integer colind : rnz.get(i))
						nz[i][j++] = colind;
				}

				construct(nz);

				set(A);

				return;
			}

			// A deep copy from another SparsePairwiseMatrix copies its three arrays directly.
			SparsePairwiseMatrix Ac = (SparsePairwiseMatrix) A;

			data = new double[Ac.data.length];
			columnIndex = new int[Ac.columnIndex.length];
			rowPointer = new int[Ac.rowPointer.length];

			System.arraycopy(Ac.data, 0, data, 0, data.length);
			System.arraycopy(Ac.columnIndex, 0, columnIndex, 0, columnIndex.length);
			System.arraycopy(Ac.rowPointer, 0, rowPointer, 0, rowPointer.length);
		}
		else
		{
			// A shallow copy shares the arrays, so writes show in both matrices. A must be a
			// SparsePairwiseMatrix here, or the cast throws ClassCastException.
			SparsePairwiseMatrix Ac = (SparsePairwiseMatrix) A;
			columnIndex = Ac.getColumnIndices();
			rowPointer = Ac.getRowPointers();
			data = Ac.getData();
		}
	}

	/**
	 * Sets the element at (row, column) to value. Throws an exception if this
	 * element is not defined in the matrix structure.
	 */
	public void set(int row, int column, double value)
	{
		// Swapping makes set(j,i,v) and set(i,j,v) write the same stored value.
		if (row > column)
		{
			int temp = row;
			row = column;
			column = temp;
		}

		check(row, column);

		// The structure is fixed once built; getIndex throws if (row, column) has no slot.
		data[getIndex(row, column)] = value;
	}

	/**
	 * Adds value to the element at (row, column). Throws an exception if this
	 * element is not defined in the matrix structure.
	 */
	public void add(int row, int column, double value)
	{
		if (row > column)
		{
			int temp = row;
			row = column;
			column = temp;
		}

		check(row, column);

		data[getIndex(row, column)] += value;
	}

	/**
	 * Returns the element at (row, column). Return 0 if this element is not
	 * defined in the matrix structure.
	 * 
	 * @param row
	 *            the row index.
	 * @param column
	 *            the column index.
	 * @return the matrix element.
	 */
	public double get(int row, int column)
	{
		if (row > column)
		{
			int temp = row;
			row = column;
			column = temp;
		}

		check(row, column);

		// Unlike set and add, a position outside the structure reads as 0 rather than throwing.
		int index = binarySearch(columnIndex, column, rowPointer[row], rowPointer[row + 1]);

		if (index >= 0)
			return data[index];
		else
			return 0;
	}

	/**
	 * Multiply the elements of this matrix by a constant factor.
	 * 
	 * @param alpha
	 *            the scalar multiplier.
	 */
	public Matrix scale(double alpha)
	{
		// Only stored values are scaled; the structure is unchanged.
		DoubleArrays.scale(data, alpha);
		return this;
	}

	/**
	 * Set all the entries in the matrix to zero, without touching the structure
	 * of the matrix.
	 * 
	 */
	public Matrix zero()
	{
		Arrays.fill(data, 0);
		return this;
	}

	public Iterator<MatrixEntry> iterator()
	{
		return new SparsePairwiseIterator(true);
	}

	public Iterator<MatrixEntry> pairIterator()
	{
		return new SparsePairwiseIterator(false);
	}

	public SparsePairwiseMatrix copy()
	{
		return new SparsePairwiseMatrix(this);
	}

	/**
	 * Returns the index of (row, column).
	 * 
	 * @param row
	 *            row index for the element.
	 * @param column
	 *            column index for the element.
	 * 
	 * @return the index i in this.data[i] to the element with row-index row and
	 *         column-index column.
	 * @throws IndexOutOfBoundsException
	 *             if the element is not in the matrix structure
	 */
	private int getIndex(int row, int column)
	{
		int i = binarySearch(columnIndex, column, rowPointer[row], rowPointer[row + 1]);

		// binarySearch returns -1 when the column is absent from the row.
		if (i == -1 || columnIndex[i] != column)
		{
			throw new IndexOutOfBoundsException("Entry (" + (row + 1) + ", " + (column + 1)
			        + ") is not in the matrix structure");
		}

		return i;
	}

	/**
	 * Searches for int key in the sorted int array index.
	 * 
	 * @param index
	 *            the array to be searched.
	 * @param key
	 *            the key to search for.
	 * @param begin
	 *            index of first element in array
	 * @param end
	 *            index one past the last element in array
	 * @return the element index, or -1 if key is not found.
	 */
	private int binarySearch(int[] index, int key, int begin, int end)
	{
		// end is exclusive, so an empty row (begin == end) returns -1 at once.
		int min = begin;
		int max = end - 1;

		while (min <= max)
		{
			int mid = (max + min) >> 1;
			if (index[mid] < key)
			{
				min = mid + 1;
			}
			else if (index[mid] > key)
			{
				max = mid - 1;
			}
			else
			{
				return mid;
			}
		}

		return -1;
	}

	/**
	 * Returns the underlying data in compressed row storage format.
	 */
	public double[] getData()
	{
		// The internal array is returned, not a copy. Shallow-constructed matrices share it.
		return data;
	}

	/**
	 * Returns the underlying matrix structure in compressed row storage format.
	 */
	public int[] getColumnIndices()
	{
		return columnIndex;
	}

	/**
	 * Returns the underlying matrix structure in compressed row storage format.
	 */
	public int[] getRowPointers()
	{
		return rowPointer;
	}
}

/*
 * Holds two fixed, ordered lists of drawable resource ids and maps a position in each list to an
 * id. The static block fills both lists once when the class loads, and nothing in the class
 * changes them later, so an index always names the same drawable.
 */
package com.nortara.tarotcard.feedback;

import com.nortara.tarotcard.R;

import java.util.ArrayList;

public class DrawableIds
{
	/**
	 * 78 entries at indexes 0 to 77, as the trailing comments number them; callers reach icons by
	 * position, so inserting or reordering a line shifts every later index.
	 */
	private final static ArrayList<Integer> firstIcons = new ArrayList<>();
	/**
	 * 22 entries at indexes 0 to 21, also reached by position, so the order of the adds below is
	 * the mapping.
	 */
	private final static ArrayList<Integer> secondIcons = new ArrayList<>();
	static
	{
		firstIcons.add(R.drawable.mp);  // 0
		firstIcons.add(R.drawable.mq);  // 1
		firstIcons.add(R.drawable.mr);  // 2
		firstIcons.add(R.drawable.ms);  // 3
		firstIcons.add(R.drawable.mt);  // 4
		firstIcons.add(R.drawable.mu);  // 5
		firstIcons.add(R.drawable.mv);  // 6
		firstIcons.add(R.drawable.mw);  // 7
		firstIcons.add(R.drawable.mx);  // 8
		firstIcons.add(R.drawable.my);  // 9
		firstIcons.add(R.drawable.mz);  // 10
		firstIcons.add(R.drawable.n0);  // 11
		firstIcons.add(R.drawable.n1);  // 12
		firstIcons.add(R.drawable.n2);  // 13
		firstIcons.add(R.drawable.n3);  // 14
		firstIcons.add(R.drawable.n4);  // 15
		firstIcons.add(R.drawable.n5);  // 16
		firstIcons.add(R.drawable.n6);  // 17
		firstIcons.add(R.drawable.n7);  // 18
		firstIcons.add(R.drawable.n8);  // 19
		firstIcons.add(R.drawable.n9);  // 20
		firstIcons.add(R.drawable.n_);  // 21
		firstIcons.add(R.drawable.na);  // 22
		firstIcons.add(R.drawable.nb);  // 23
		firstIcons.add(R.drawable.nc);  // 24
		firstIcons.add(R.drawable.nd);  // 25
		firstIcons.add(R.drawable.ne);  // 26
		firstIcons.add(R.drawable.nf);  // 27
		firstIcons.add(R.drawable.ng);  // 28
		firstIcons.add(R.drawable.nh);  // 29
		firstIcons.add(R.drawable.ni);  // 30
		firstIcons.add(R.drawable.nj);  // 31
		firstIcons.add(R.drawable.nk);  // 32
		firstIcons.add(R.drawable.nl);  // 33
		firstIcons.add(R.drawable.nm);  // 34
		firstIcons.add(R.drawable.nn);  // 35
		firstIcons.add(R.drawable.no);  // 36
		firstIcons.add(R.drawable.np);  // 37
		firstIcons.add(R.drawable.nq);  // 38
		firstIcons.add(R.drawable.nr);  // 39
		firstIcons.add(R.drawable.ns);  // 40
		firstIcons.add(R.drawable.nt);  // 41
		firstIcons.add(R.drawable.nu);  // 42
		firstIcons.add(R.drawable.nv);  // 43
		firstIcons.add(R.drawable.nw);  // 44
		firstIcons.add(R.drawable.nx);  // 45
		firstIcons.add(R.drawable.ny);  // 46
		firstIcons.add(R.drawable.nz);  // 47
		firstIcons.add(R.drawable.o0);  // 48
		firstIcons.add(R.drawable.o1);  // 49
		firstIcons.add(R.drawable.o2);  // 50
		firstIcons.add(R.drawable.o3);  // 51
		firstIcons.add(R.drawable.o4);  // 52
		firstIcons.add(R.drawable.o5);  // 53
		firstIcons.add(R.drawable.o6);  // 54
		firstIcons.add(R.drawable.o7);  // 55
		firstIcons.add(R.drawable.o8);  // 56
		firstIcons.add(R.drawable.o9);  // 57
		firstIcons.add(R.drawable.o_);  // 58
		firstIcons.add(R.drawable.oa);  // 59
		firstIcons.add(R.drawable.ob);  // 60
		firstIcons.add(R.drawable.oc);  // 61
		firstIcons.add(R.drawable.od);  // 62
		firstIcons.add(R.drawable.oe);  // 63
		firstIcons.add(R.drawable.of);  // 64
		firstIcons.add(R.drawable.og);  // 65
		firstIcons.add(R.drawable.oh);  // 66
		firstIcons.add(R.drawable.oi);  // 67
		firstIcons.add(R.drawable.oj);  // 68
		firstIcons.add(R.drawable.ok);  // 69
		firstIcons.add(R.drawable.ol);  // 70
		firstIcons.add(R.drawable.om);  // 71
		firstIcons.add(R.drawable.on);  // 72
		firstIcons.add(R.drawable.oo);  // 73
		firstIcons.add(R.drawable.op);  // 74
		firstIcons.add(R.drawable.oq);  // 75
		firstIcons.add(R.drawable.or);  // 76
		firstIcons.add(R.drawable.os);  // 77


		// Indexes start again at 0 for this list, so getSecondIcon(0) returns the drawable added
		// on this line.
		secondIcons.add(R.drawable.ot);
		secondIcons.add(R.drawable.ou);
		secondIcons.add(R.drawable.ov);
		secondIcons.add(R.drawable.ow);
		secondIcons.add(R.drawable.ox);
		secondIcons.add(R.drawable.oy);
		secondIcons.add(R.drawable.oz);
		secondIcons.add(R.drawable.p0);
		secondIcons.add(R.drawable.p1);
		secondIcons.add(R.drawable.p2);
		secondIcons.add(R.drawable.p3);
		secondIcons.add(R.drawable.p4);
		secondIcons.add(R.drawable.p5);
		secondIcons.add(R.drawable.p6);
		secondIcons.add(R.drawable.p7);
		secondIcons.add(R.drawable.p8);
		secondIcons.add(R.drawable.p9);
		secondIcons.add(R.drawable.p_);
		secondIcons.add(R.drawable.pa);
		secondIcons.add(R.drawable.pb);
		secondIcons.add(R.drawable.pc);
		secondIcons.add(R.drawable.pd);
	}

	public static int getFirstIcon(int index)
	{
		// Any index at or past the end returns 0 instead of throwing; for example,
		// getFirstIcon(78) gives 0. A negative index passes this check, and ArrayList.get then
		// throws IndexOutOfBoundsException, so callers must pass a non-negative index.
		if (index < firstIcons.size())
		{
			return firstIcons.get(index);
		}
		// Android never assigns 0 as a resource id, so callers can test for 0 to detect an index
		// with no icon.
		return 0;
	}

	public static int getSecondIcon(int index)
	{
		// Same bound as getFirstIcon but against the 22-entry list: getSecondIcon(21) returns the
		// last id and getSecondIcon(22) returns 0.
		if (index < secondIcons.size())
		{
			return secondIcons.get(index);
		}
		return 0;
	}

}

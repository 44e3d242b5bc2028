-- Stand-in for the app's real backend, which can't be had: the backend stub computes its replies
-- from its own seeded H2 store. This is the seed, loaded after schema.sql on every start.
-- Every document is dated relative to CURRENT_DATE and in the past, so that the dashboard's
-- "today" cards start at 0 while totals (cash, dues, stock) are not 0.

INSERT INTO app_release (version, released) VALUES ('4.1', DATE '2025-09-15');

INSERT INTO depot (code, name, division, store_location, opening_cash) VALUES
  ('D001', 'Dhaka Central Depot', 'North', 'Main Godown', 150000.00),
  ('D002', 'Chattogram Depot', 'South', 'Agrabad Godown', 80000.00);

INSERT INTO app_user (username, password, fullname, role, depot) VALUES
  ('D001', 'secret123', 'Karim Hossain', 'depot-in-charge', 'D001'),
  ('D002', 'secret123', 'Rahim Uddin', 'depot-in-charge', 'D002'),
  ('SO101', 'secret123', 'Sabbir Ahmed', 'sales-officer', 'D001');

INSERT INTO customer (code, depot, description, address, credit_limit, opening_balance, status, premium, damage_active) VALUES
  ('C1001', 'D001', 'Rahman Traders', 'Mirpur-10, Dhaka', 200000.00, 25000.00, 'active', TRUE, FALSE),
  ('C1002', 'D001', 'Bismillah Store', 'Sector 7, Uttara, Dhaka', 100000.00, 12000.00, 'active', FALSE, TRUE),
  ('C1003', 'D001', 'Karwan Bazar Wholesale', 'Karwan Bazar, Dhaka', 300000.00, 48000.00, 'active', TRUE, FALSE),
  ('C1004', 'D001', 'Mohammadpur General Store', 'Town Hall, Mohammadpur, Dhaka', 50000.00, 0.00, 'active', FALSE, FALSE),
  ('C1005', 'D001', 'New Market Super Shop', 'New Market, Dhaka', 150000.00, 30500.00, 'active', FALSE, FALSE),
  ('C1006', 'D001', 'Gulshan Mart', 'Gulshan-1, Dhaka', 120000.00, 8000.00, 'suspended', FALSE, FALSE),
  ('C1007', 'D001', 'Dhanmondi Grocers', 'Road 27, Dhanmondi, Dhaka', 80000.00, 0.00, 'active', FALSE, FALSE),
  ('C2001', 'D002', 'Agrabad Traders', 'Agrabad C/A, Chattogram', 150000.00, 20000.00, 'active', TRUE, FALSE),
  ('C2002', 'D002', 'Halishahar Store', 'Halishahar, Chattogram', 60000.00, 5000.00, 'active', FALSE, TRUE);

INSERT INTO brand (code, name) VALUES
  ('BR01', 'Zalnevia Tea'),
  ('BR02', 'Zalnevia Foods'),
  ('BR03', 'Zalnevia Agro'),
  ('BR04', 'Pitstop');

INSERT INTO item (code, description, category, prod_line, brand, conv_factor) VALUES
  ('T001', 'Premium Blend Tea 400g', 'TEA', 'TEA', 'BR01', 0.4000),
  ('T002', 'Green Tea 100g', 'TEA', 'TEA', 'BR01', 0.1000),
  ('F001', 'Salted Biscuits 300g', 'FOOD', 'FOOD', 'BR02', 0.3000),
  ('F002', 'Mango Juice 250ml', 'FOOD', 'FOOD', 'BR02', 0.2500),
  ('A001', 'Aromatic Rice 1kg', 'AGRO', 'AGRO', 'BR03', 1.0000),
  ('A002', 'Red Lentil 5kg', 'AGRO', 'AGRO', 'BR03', 5.0000),
  ('P001', 'Instant Noodles 8-pack', 'PFL', 'PFL', 'BR04', 0.5000),
  ('P002', 'Potato Chips 50g', 'PFL', 'PFL', 'BR04', 0.0500);

INSERT INTO price_lot (item, lot, trade_price, discount, threshold_price) VALUES
  ('T001', 'L2501', 220.00, 10.00, 200.00),
  ('T001', 'L2502', 230.00, 10.00, 210.00),
  ('T002', 'L2501', 180.00, 5.00, 165.00),
  ('F001', 'L2501', 30.00, 1.00, 27.00),
  ('F001', 'L2502', 32.00, 1.00, 29.00),
  ('F002', 'L2501', 45.00, 2.00, 41.00),
  ('A001', 'L2501', 120.00, 5.00, 110.00),
  ('A002', 'L2501', 600.00, 20.00, 560.00),
  ('A002', 'L2502', 620.00, 20.00, 580.00),
  ('P001', 'L2501', 150.00, 5.00, 140.00),
  ('P002', 'L2501', 20.00, 0.00, 18.00);

-- Buy 10 noodles packs, get 1 bag of chips at 10.00.
INSERT INTO promo (item, bundle_qty, free_item, free_lot, free_qty, free_price) VALUES
  ('P001', 10, 'P002', 'L2501', 1, 10.00);

-- Opening stock, 30 days ago.
INSERT INTO stock_move (depot, item, lot, move_date, move_type, qty, ref) VALUES
  ('D001', 'T001', 'L2501', DATEADD('DAY', -30, CURRENT_DATE), 'OPENING', 500, 'OPENING'),
  ('D001', 'T001', 'L2502', DATEADD('DAY', -30, CURRENT_DATE), 'OPENING', 300, 'OPENING'),
  ('D001', 'T002', 'L2501', DATEADD('DAY', -30, CURRENT_DATE), 'OPENING', 200, 'OPENING'),
  ('D001', 'F001', 'L2501', DATEADD('DAY', -30, CURRENT_DATE), 'OPENING', 1000, 'OPENING'),
  ('D001', 'F001', 'L2502', DATEADD('DAY', -30, CURRENT_DATE), 'OPENING', 200, 'OPENING'),
  ('D001', 'F002', 'L2501', DATEADD('DAY', -30, CURRENT_DATE), 'OPENING', 400, 'OPENING'),
  ('D001', 'A001', 'L2501', DATEADD('DAY', -30, CURRENT_DATE), 'OPENING', 800, 'OPENING'),
  ('D001', 'A002', 'L2501', DATEADD('DAY', -30, CURRENT_DATE), 'OPENING', 100, 'OPENING'),
  ('D001', 'A002', 'L2502', DATEADD('DAY', -30, CURRENT_DATE), 'OPENING', 60, 'OPENING'),
  ('D001', 'P001', 'L2501', DATEADD('DAY', -30, CURRENT_DATE), 'OPENING', 300, 'OPENING'),
  ('D002', 'T001', 'L2501', DATEADD('DAY', -30, CURRENT_DATE), 'OPENING', 120, 'OPENING'),
  ('D002', 'F002', 'L2501', DATEADD('DAY', -30, CURRENT_DATE), 'OPENING', 250, 'OPENING'),
  ('D002', 'P002', 'L2501', DATEADD('DAY', -30, CURRENT_DATE), 'OPENING', 500, 'OPENING');

-- Invoices (their stock moves are derived below).
INSERT INTO invoice (so_nbr, depot, customer, so_date, challan_from, challan_to, cust_desc, transport) VALUES
  ('SO-D001-0001', 'D001', 'C1001', DATEADD('DAY', -6, CURRENT_DATE), '1001', '1001', 'Rahman Traders', 'Van'),
  ('SO-D001-0002', 'D001', 'C1003', DATEADD('DAY', -4, CURRENT_DATE), '1002', '1003', 'Karwan Bazar Wholesale', 'Pickup DM-TA-1122'),
  ('SO-D001-0003', 'D001', 'C1005', DATEADD('DAY', -2, CURRENT_DATE), '1004', '1004', 'New Market Super Shop', ''),
  ('SO-D001-0004', 'D001', 'C1002', DATEADD('DAY', -1, CURRENT_DATE), '1005', '1005', 'Bismillah Store', 'Van'),
  ('SO-D002-0001', 'D002', 'C2001', DATEADD('DAY', -3, CURRENT_DATE), '2001', '2001', 'Agrabad Traders', '');

INSERT INTO invoice_line (so_nbr, line, item, lot, qty, trade_price, net_price) VALUES
  ('SO-D001-0001', 1, 'T001', 'L2501', 50, 220.00, 210.00),
  ('SO-D001-0001', 2, 'F001', 'L2501', 200, 30.00, 29.00),
  ('SO-D001-0002', 1, 'A001', 'L2501', 100, 120.00, 115.00),
  ('SO-D001-0002', 2, 'A002', 'L2501', 10, 600.00, 580.00),
  ('SO-D001-0003', 1, 'T002', 'L2501', 20, 180.00, 175.00),
  ('SO-D001-0003', 2, 'P001', 'L2501', 30, 150.00, 145.00),
  ('SO-D001-0004', 1, 'F002', 'L2501', 40, 45.00, 43.00),
  ('SO-D001-0004', 2, 'F001', 'L2502', 100, 32.00, 31.00),
  ('SO-D002-0001', 1, 'T001', 'L2501', 20, 220.00, 210.00);

INSERT INTO stock_move (depot, item, lot, move_date, move_type, qty, ref)
SELECT i.depot, l.item, l.lot, i.so_date, 'SALE', -l.qty, i.so_nbr
FROM invoice i JOIN invoice_line l ON l.so_nbr = i.so_nbr
ORDER BY i.so_nbr, l.line;

-- A damage return (damaged goods are not put back into sellable stock).
INSERT INTO sales_return (ret_nbr, depot, customer, ret_date, challan_from, challan_to) VALUES
  ('SR-D001-0001', 'D001', 'C1002', DATEADD('DAY', -3, CURRENT_DATE), '501', '501');
INSERT INTO sales_return_line (ret_nbr, line, item, lot, qty, trade_price, net_price) VALUES
  ('SR-D001-0001', 1, 'F001', 'L2501', -5, 30.00, 29.00);

INSERT INTO collection (depot, customer, col_date, amount, status) VALUES
  ('D001', 'C1001', DATEADD('DAY', -5, CURRENT_DATE), 15000.00, 'active'),
  ('D001', 'C1003', DATEADD('DAY', -3, CURRENT_DATE), 20000.00, 'active'),
  ('D001', 'C1004', DATEADD('DAY', -2, CURRENT_DATE), 1000.00, 'reversed'),
  ('D001', 'C1005', DATEADD('DAY', -1, CURRENT_DATE), 10000.00, 'active'),
  ('D001', 'C1002', DATEADD('DAY', -1, CURRENT_DATE), 5000.00, 'active'),
  ('D002', 'C2001', DATEADD('DAY', -2, CURRENT_DATE), 8000.00, 'active');

INSERT INTO expense_head (gl_code, gl_desc, project_enabled, day_limit) VALUES
  ('610101', 'Conveyance', FALSE, 2000.00),
  ('610102', 'Entertainment', FALSE, 1500.00),
  ('610201', 'Carriage Inward', TRUE, 10000.00),
  ('610301', 'Office Supplies', FALSE, 3000.00);

INSERT INTO expense_project (gl_code, project_code, project_desc) VALUES
  ('610201', 'PRJ01', 'Tea Campaign'),
  ('610201', 'PRJ02', 'Agro Fair');

INSERT INTO expense (batch, depot, gl_code, project_code, exp_date, amount, status, approved_amount) VALUES
  ('EXB-D001-0001', 'D001', '610101', '', DATEADD('DAY', -5, CURRENT_DATE), 1200.00, 'approved', 1200.00),
  ('EXB-D001-0002', 'D001', '610201', 'PRJ01', DATEADD('DAY', -3, CURRENT_DATE), 4500.00, 'pending', 0.00),
  ('EXB-D001-0003', 'D001', '610102', '', DATEADD('DAY', -1, CURRENT_DATE), 800.00, 'pending', 0.00),
  ('EXB-D002-0001', 'D002', '610101', '', DATEADD('DAY', -2, CURRENT_DATE), 600.00, 'pending', 0.00);

INSERT INTO bank_account (account, bank_name, branch, description, acc_type) VALUES
  ('0112233445', 'Sonali Bank', 'Motijheel Corporate', 'Collection Account - Sonali', 'current'),
  ('2055667788', 'Dutch-Bangla Bank', 'Kawran Bazar', 'Collection Account - DBBL', 'current');

INSERT INTO remittance (depot, rem_type, rem_date, customer, bank_account, branch, bank_ref, amount, remarks, deposit_slip, status) VALUES
  ('D001', 'DDPO', DATEADD('DAY', -4, CURRENT_DATE), 'C1001', '0112233445', 'Motijheel Corporate', 'DS-55001', 20000.00, 'Weekly deposit', 'ds_55001.jpg', 'approved'),
  ('D001', 'DDPO', DATEADD('DAY', -3, CURRENT_DATE), 'C1003', '0112233445', 'Motijheel Corporate', 'DS-55002', 5000.00, 'Wrong account', 'ds_55002.jpg', 'reversed'),
  ('D001', 'ONLINE', DATEADD('DAY', -2, CURRENT_DATE), NULL, '2055667788', 'Kawran Bazar', 'TRX-88120', 15000.00, 'Online transfer', 'trx_88120.jpg', 'pending'),
  ('D002', 'DDPO', DATEADD('DAY', -2, CURRENT_DATE), 'C2001', '0112233445', 'Agrabad', 'DS-66001', 10000.00, '', 'ds_66001.jpg', 'pending');

INSERT INTO cash_adjustment (depot, adj_date, amount, remarks) VALUES
  ('D001', DATEADD('DAY', -5, CURRENT_DATE), -200.00, 'Cash count shortage');

INSERT INTO indent (ind_nbr, depot, category, ind_date, remarks, status) VALUES
  ('IND-D001-0001', 'D001', 'FOOD', DATEADD('DAY', -12, CURRENT_DATE), 'Biscuit refill', 'CLOSED'),
  ('IND-D001-0002', 'D001', 'AGRO', DATEADD('DAY', -7, CURRENT_DATE), 'Rice and lentil', 'APPROVED'),
  ('IND-D001-0003', 'D001', 'TEA', DATEADD('DAY', -1, CURRENT_DATE), 'Tea for the month', 'PENDING'),
  ('IND-D002-0001', 'D002', 'TEA', DATEADD('DAY', -3, CURRENT_DATE), 'Tea from Dhaka', 'APPROVED');

INSERT INTO indent_line (ind_nbr, line, req_nbr, item, ship_from, qty_req, status) VALUES
  ('IND-D001-0001', 1, 'RQ-0001', 'F001', 'FACTORY', 400, 'CLOSED'),
  ('IND-D001-0002', 1, 'RQ-0002', 'A001', 'FACTORY', 300, 'APPROVED'),
  ('IND-D001-0002', 2, 'RQ-0003', 'A002', 'FACTORY', 50, 'APPROVED'),
  ('IND-D001-0003', 1, 'RQ-0004', 'T001', 'FACTORY', 200, 'PENDING'),
  ('IND-D002-0001', 1, 'RQ-0005', 'T001', 'D001', 100, 'APPROVED'),
  ('IND-D002-0001', 2, 'RQ-0006', 'T002', 'D001', 50, 'APPROVED');

-- DO-0001 was received by D001 (GRR done); DO-0002 is on its way to D001 (pending GRR).
INSERT INTO shipment (do_nbr, ind_nbr, ship_from, ship_to, category, ship_date, transporter, truck_no, driver_contact, transport_loc, status, rct_date) VALUES
  ('DO-0001', 'IND-D001-0001', 'FACTORY', 'D001', 'FOOD', DATEADD('DAY', -10, CURRENT_DATE), 'Sundarban Transport', 'DHAKA-METRO-TA-11-2345', '01711000001', 'Tejgaon', 'closed', DATEADD('DAY', -9, CURRENT_DATE)),
  ('DO-0002', 'IND-D001-0002', 'FACTORY', 'D001', 'AGRO', DATEADD('DAY', -1, CURRENT_DATE), 'Padma Carriers', 'DHAKA-METRO-TA-14-7788', '01811000002', 'Tejgaon', 'open', NULL);

INSERT INTO shipment_line (do_nbr, line, req_nbr, item, lot, qty_shipped, qty_good, qty_short, qty_damaged) VALUES
  ('DO-0001', 1, 'RQ-0001', 'F001', 'L2502', 400, 395, 3, 2),
  ('DO-0002', 1, 'RQ-0002', 'A001', 'L2501', 300, 0, 0, 0),
  ('DO-0002', 2, 'RQ-0003', 'A002', 'L2502', 50, 0, 0, 0);

INSERT INTO stock_move (depot, item, lot, move_date, move_type, qty, ref)
SELECT s.ship_to, l.item, l.lot, s.rct_date, 'RECEIPT', l.qty_good, s.do_nbr
FROM shipment s JOIN shipment_line l ON l.do_nbr = s.do_nbr
WHERE s.status = 'closed'
ORDER BY s.do_nbr, l.line;

INSERT INTO notification (depot, module, message, created, status) VALUES
  ('D001', 'GRR', 'DO-0002 from FACTORY is waiting for receipt', DATEADD('HOUR', -20, LOCALTIMESTAMP), 'unread'),
  ('D001', 'Indent', 'Indent IND-D002-0001 from D002 is approved for shipment', DATEADD('HOUR', -50, LOCALTIMESTAMP), 'unread'),
  ('D001', 'Remittance', 'Remittance DS-55001 of 20,000.00 is approved', DATEADD('HOUR', -70, LOCALTIMESTAMP), 'read'),
  ('D001', 'Expense', 'Expense batch EXB-D001-0001 is approved', DATEADD('HOUR', -96, LOCALTIMESTAMP), 'unread'),
  ('D002', 'Indent', 'Indent IND-D002-0001 is approved', DATEADD('HOUR', -60, LOCALTIMESTAMP), 'unread');
